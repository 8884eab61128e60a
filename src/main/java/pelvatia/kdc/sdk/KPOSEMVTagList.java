package pelvatia.kdc.sdk;

/**
 * Holds a raw copy of a TLV block; individual tags are not parsed here.
 */
public class KPOSEMVTagList {
	short _length;
	byte[] _tlvs;
	
	/**
	 * Public constructor.
	 * 
	 * <p>This constructor initializes the length and tlvs members to zero and null respectively. The length and tlvs list are expected to be set using method SetTLVs.</p> 
	 */
	public KPOSEMVTagList()
	{
		_length = 0;
		_tlvs = null;
	}
	
	/**
	 * Public constructor.
	 * 
	 * <p>This constructor initializes the length and tlvs members to given length and tlvs.</p>
	 * 
	 * @param tlvs A byte array of tlv list. 
	 * @param length A short of length.
	 */
	public KPOSEMVTagList(byte[] tlvs, short length)
	{
		// Copies the first length bytes, so tlvs must hold at least that many. A non-positive
		// length leaves _length 0 and _tlvs null.
		if(length > 0)
		{
			_tlvs = new byte[length];
			System.arraycopy(tlvs, 0, _tlvs, 0, length);
			_length = length;
		}
	}
	
	/**
     * Set TLV list.	
     * 
     * @param tlvs A byte array of tlv list. 
     * @param length A short of length.
     * 
     */
	public void SetTLVs(byte[] tlvs, short length)
	{
		// A non-positive length keeps the previous list.
		if(length > 0)
		{
			_tlvs = new byte[length];
			System.arraycopy(tlvs, 0, _tlvs, 0, length);
			_length = length;
		}
	}
	
	/**
     * Get TLV list.
     * 
     * @return A byte array of tlv list 
     */
	public byte[] GetTLVs()
	{
		// Returns the internal array, not a copy.
		return _tlvs;
	}
	
	/**
     * Get tlv list length.
     * 
     * @return tlv list length
     */
	public short GetLength()
	{
		return _length;
	}
}
