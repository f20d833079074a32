package com.android.opo.gallery;

import com.android.opo.util.FileMgr;
import com.android.opo.util.OPOTools;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public class PictureBeautifyShareEditorActivity extends PictureBeautifyLocalSaveActivity
{
	@Override protected String getImagePath()
	{
		final String imagePath;

		// A non-file URL is looked up in the picture cache under the hashCode of
		// "<fileId>_detailPic"; for example, fileId "abc" gives "abc_detailPic".hashCode().
		if (ImageDownloader.Scheme.ofUri(doc.detailPic.url) == ImageDownloader.Scheme.FILE)
			imagePath = ImageDownloader.Scheme.FILE.crop(doc.detailPic.url);
		else
		{
			final String fileId = String.format("%s_%s", doc.detailPic.fileId, "detailPic");
			imagePath = FileMgr.getPictureCachePath(getApplicationContext()) + File.separator + fileId.hashCode();
		}

		return imagePath;
	}

	/**
	 * Replaces the parent save completely, so no album-specific write or media scan happens.
	 */
	@Override protected void doSave()
	{
		doc.detailPic.url = ImageDownloader.Scheme.FILE.wrap(FileMgr.getShareEditorPictureFile(this));
		doc.detailPic.fileId = String.valueOf(doc.detailPic.url.hashCode());

		final byte[] data = OPOTools.Bitmap2Bytes(bitmap, 80);
		FileMgr.writeFile(FileMgr.getShareEditorPictureFile(this), data);

		success();
	}
}
