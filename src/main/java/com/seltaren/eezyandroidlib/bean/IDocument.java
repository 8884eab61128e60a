package com.seltaren.eezyandroidlib.bean;

/**
 * Interface for data object that store Document informations
 * 
 */
public interface IDocument extends IEezyBean
{
	/**
	 * Return the document's path
	 * 
	 * @return the document's path in string
	 */
	String getPath();

	/**
	 * Return the document's datas
	 * 
	 * @return the documents datas as a byte array
	 */
	byte[] getDatas();

	/**
	 * Change the datas for this document
	 * 
	 * @param datas
	 *            : the new document datas
	 */
	void setDatas(byte[] datas);

	/**
	 * Set the path for the document in this specific implementation
	 * 
	 * @param path
	 *            : the document's path
	 */
	void setPath(String path);

	/***
	 * The document's filename
	 * 
	 * @return the document filename
	 */
	String getFilename();

	/**
	 * Return the document name
	 * 
	 * @return the document name
	 */
	String getName();

	/**
	 * Return the description text
	 * 
	 * @return the document description
	 */
	String getDescription();

	/**
	 * Return the digest string for this document
	 * 
	 * @return the document digest
	 */
	String getDigest();

	/**
	 * Return the database identified for this document
	 */
	Long getId();

	/**
	 * Get if the file content is currently downloaded on the tablet
	 * 
	 * @return true if the file content is downloaded on the device
	 */
	boolean isDownloaded();

	/**
	 * Set the downloaded state of the file
	 * 
	 * @param downloaded
	 *            : true if the file is downloaded on the device
	 */
	void setDownloaded(boolean downloaded);
}
