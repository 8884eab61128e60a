package com.seltaren.eezyprinter.epson;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.lwprint.sdk.LWPrintDataProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 *
 *  this class implements a LWPrintDataProvider which provides a label form and label specific data.
 */
class PrinterDataProvider implements LWPrintDataProvider {

	/**
	 * Asset paths relative to the assets root; layouts and images sit in separate subfolders of
	 * "printer".
	 */
	private static final String PRINTER_DIR = "printer";
	private static final String DATA_DIR = PRINTER_DIR + "/layouts";
	private static final String IMAGE_DIR = PRINTER_DIR + "/images";
	private Resources resources = null;
	List< Object > _formData = null;
	ContentsData _contentsData = null;
	private String formName;

	int numberOfPage;


	InputStream _formDataInputStream;

	public PrinterDataProvider( Resources res, ContentsData d, int page ) {
		resources = res;
		_contentsData = d;
		numberOfPage=page;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName( String formName ) {
		this.formName = formName;
	}

	/**
	 * This method is called when starting an order. No action is required.
	 */
	@Override
	public void startOfPrint() {

	}

	/**
	 * This method is called when closing an order. Closes the form stream of the last page.
	 */
	@Override
	public void endOfPrint() {
		if ( _formDataInputStream != null ) {
			try {
				_formDataInputStream.close();
			} catch ( IOException e ) {
			}
			_formDataInputStream = null;
		}
	}

	/**
	 * This method is called when starting an page. No action is required.
	 */
	@Override
	public void startPage() {

	}

	/**
	 * This method is called when closing an page. No action is required.
	 */
	@Override
	public void endPage() {

	}

	/**
	 * This method is called when starting an order. Returns the number of pages in order.
	 */
	@Override
	public int getNumberOfPages() {

		// Without contents data the SDK is told there are 0 pages, whatever count the constructor
		// received.
		int ret = 0;
		if ( _contentsData != null ) {
			ret =numberOfPage;
		}
		return ret;
	}

	/**
	 * Returns the Form definition file to be printed when printing started of the page.
	 */
	@Override
	public InputStream getFormDataForPage( int pageNumber ) {

		// Each call opens the form again, so the stream handed out for the previous page is closed
		// first; a failed close is ignored because a new stream replaces it.
		if ( _formDataInputStream != null ) {
			try {
				_formDataInputStream.close();
			} catch ( IOException e ) {
			}
		}
		try {
			AssetManager as = resources.getAssets();
			// formName must be set before printing starts; it is resolved under printer/layouts.
			_formDataInputStream = as.open( DATA_DIR + "/" + formName );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
		return _formDataInputStream;
	}

	@Override
	public String getStringContentData( String s, int pageNumber ) {
		String ret = null;
		if ( _contentsData != null ) {
			// The same dictionary serves every page; pageNumber is not used.
			ContentsData pageDictionary = _contentsData;
			ret = pageDictionary.get( s );
		}
		return ret;
	}

	@Override
	public Bitmap getBitmapContentData( String s, int pageNumber ) {
		Bitmap ret = null;
		if ( _contentsData != null ) {
			ContentsData pageDictionary = _contentsData;
			// The value stored under the key is an image file name under printer/images; if the
			// asset cannot be opened, null is returned.
			String path = pageDictionary.get( s );
			InputStream imageIS;
			try {
				AssetManager as = resources.getAssets();
				imageIS = as.open( IMAGE_DIR + "/" + path );
				ret = BitmapFactory.decodeStream( imageIS );
				imageIS.close();
			} catch ( IOException e ) {
			}
		}
		return ret;
	}



}
