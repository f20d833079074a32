package com.example.zxing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The QR code drawn for sharing reads back as the text it was made from, at the size asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilsTest {

	@Test
	public void drawnCodeReadsBack() throws Exception {
		String text = "http://opo.example/album?code=相册123";
		Bitmap bitmap = QrCodeUtils.Create2DCode(text, 300, 300);
		assertEquals(300, bitmap.getWidth());
		assertEquals(300, bitmap.getHeight());

		int[] pixels = new int[300 * 300];
		bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
		assertEquals(text, new QRCodeReader().decode(image).getText());
	}
}
