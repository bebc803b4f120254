// Stand-in for the ZBar scanner library's CaptureActivity (the camera is a device). Instead of a
// camera preview it "scans" the image file named by the system property beebox.scan.image (a PNG
// holding a QR or bar code), decoding it with zxing restricted to formatVector. onCreate calls
// initActivity() (the subclass sets its layout and formats there) and then starts a scan on the
// main looper; each scan reads the property afresh and hands the text to decode(String) once. A
// message R.id.restart_preview on `handler` scans again. No file, an unreadable image or no code
// found: nothing is handed on.
package com.zbar.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

public abstract class CaptureActivity extends BasicActivity {

	protected Handler handler;
	protected Vector<BarcodeFormat> formatVector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (!isFinishing()) {
					String text = scan();
					if (text != null)
						decode(text);
				}
				return true;
			}
		});
		initActivity();
		handler.sendEmptyMessage(R.id.restart_preview);
	}

	/** Sets the layout, title bar and formatVector. */
	public abstract void initActivity();

	/** Receives the text of one scanned code. */
	public abstract void decode(String result);

	private String scan() {
		String path = System.getProperty("beebox.scan.image");
		if (path == null)
			return null;
		try {
			BufferedImage image = ImageIO.read(new File(path));
			if (image == null)
				return null;
			int width = image.getWidth();
			int height = image.getHeight();
			int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formatVector);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			return new MultiFormatReader().decode(bitmap, hints).getText();
		} catch (IOException | ReaderException e) {
			return null;
		}
	}
}
