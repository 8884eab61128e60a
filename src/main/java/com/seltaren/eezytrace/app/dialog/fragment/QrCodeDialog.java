package com.seltaren.eezytrace.app.dialog.fragment;

import android.graphics.PointF;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.seltaren.eezyandroidlib.enumeration.EnumDialogFooterBar;
import com.seltaren.eezyandroidlib.fragment.dialog.EezyDialog;
import com.seltaren.eezytrace.R;
import com.seltaren.eezytrace.app.widget.PointsOverlayView;
import com.seltaren.eezytrace.beans.InitTabletBean;
import com.seltaren.eezytrace.common.exception.CodeException;
import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Camera dialog that reads one QR code. It parses the code as JSON into an InitTabletBean, passes
 * the result to the listener, and closes.
 */
public class QrCodeDialog extends EezyDialog implements QRCodeReaderView.OnQRCodeReadListener {

	// Log
	private static final Logger mLogger = Logger.getLogger(QrCodeDialog.class);

	// the QR code reader
	private QRCodeReaderView mQrCodeReaderView;

	// listener for catching qr code read
	private QrCodeListener mQrCodeListener;

	// overlay points
	private PointsOverlayView mPointsOverlayView;

	// Interface to catch qr code reading
	public interface QrCodeListener {
		void onQrCodeRead(InitTabletBean tabletBean);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.eezy_dialog_qrcode;
	}

	@Override
	protected String getTextTitleBar() {
		return getString(R.string.qrcode_title).toUpperCase();
	}

	@Override
	protected int getBackgroundColorTitleBar() {
		return R.color.eezyBlue;
	}

	/**
	 * @return the qrCodeListener
	 */
	public QrCodeListener getQrCodeListener() {
        return mQrCodeListener;
    }

	/**
	 * @param mQrCodeListener
	 *            the qrCodeListener to Set
	 */
	public void setQrCodeListener(QrCodeListener mQrCodeListener) {
        this.mQrCodeListener = mQrCodeListener;
    }

	@Override
	protected EezyDialog.EezyDialogListener getDialogListener() {
		return mListener;
	}

	/**
	 * Activity listener
	 */
	private EezyDialogListener mListener = new EezyDialogListener() {

		@Override
		public void onPositiveButtonClicked() {

		}

		@Override
		public void onNegativeButtonClicked() {
			// button cancel
			getDialog().dismiss();
		}

		@Override
		public void onNeutralButtonClicked() {

		}

	};

	@Override
	protected EnumDialogFooterBar[] getButtonsFooterBar() {
		return new EnumDialogFooterBar[] { EnumDialogFooterBar.NEGATIVE_BUTTON };
	}

	/**
	 * Initialize the list of button
	 */
	@Override
	protected void initButtonsFooterBar() {
		// button close
		mNegativeButton.setText(getString(R.string.dialog_button_cancel).toUpperCase());
	}

	/**
	 * Initialize the QR code reader view
	 */
	@Override
	protected void initFragment() {

		mPointsOverlayView = (PointsOverlayView) mRootView.findViewById(R.id.points_overlay_view);

		mQrCodeReaderView = (QRCodeReaderView) mRootView.findViewById(R.id.qrdecoderview);
		mQrCodeReaderView.setOnQRCodeReadListener(this);

		// Use this function to enable/disable decoding
		mQrCodeReaderView.setQRDecodingEnabled(true);

		// Use this function to change the autofocus interval
		mQrCodeReaderView.setAutofocusInterval(100L);

		// Use this function to enable/disable Torch
		mQrCodeReaderView.setTorchEnabled(true);

		// Use this function to set front camera preview
		mQrCodeReaderView.setFrontCamera();

		// Use this function to set back camera preview
		mQrCodeReaderView.setBackCamera();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera runs only while the dialog is resumed and is released on pause. Without a
		// camera the reader view is never built and the dialog closes.
		if (mQrCodeReaderView != null) {
			mQrCodeReaderView.startCamera();
		} else {
			dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mQrCodeReaderView != null) mQrCodeReaderView.stopCamera();
	}

	// Catch reading QR
	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		mQrCodeReaderView.setQRDecodingEnabled(false);
		// The detected points are drawn before the dialog closes.
		mPointsOverlayView.setPoints(points);
		// Parse the read text and hand it to the listener
		try {
			// Without a listener the text is not parsed at all.
			if (mQrCodeListener != null) {
				ObjectMapper jackMapper = new ObjectMapper();
				// Jackson throws IOException for text that is not valid JSON or does not map to
				// InitTabletBean. Such a code is logged and the listener is not called.
				InitTabletBean initTabletBean = jackMapper.readValue(text, InitTabletBean.class);
				mQrCodeListener.onQrCodeRead(initTabletBean);
			}
		} catch (IOException e) {
			mLogger.error(getActivity(), "Error during read qrcode.",
					new PlatformException(CodeException.STANDARD_EXCEPTION,
							"Error during read qrcode.", e));
		}

		// The dialog closes after the first read, whether parsing succeeded or failed.
		getDialog().dismiss();
	}
}
