// Stand-in for the ZBar scanner library's format lists (the camera is a device): the zxing barcode
// formats that the scanner screens put in CaptureActivity.formatVector.
package com.zbar.lib.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Vector;

public final class DecodeFormatManager {

	public static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<>(Arrays.asList(
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
			BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
			BarcodeFormat.ITF, BarcodeFormat.CODABAR));

	public static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<>(Arrays.asList(BarcodeFormat.QR_CODE));

	private DecodeFormatManager() {
	}
}
