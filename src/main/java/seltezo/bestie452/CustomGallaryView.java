/*
 * Shows every file of the gallery folder in a three-column grid and deletes a file on a long
 * press. showFiles lists the folder into files and installs a new adapter over that array, so the
 * adapter and the long-press listener index the same listing. After a delete the folder is listed
 * again and CameraDemoActivity1.refreshGalleryThumb() is called.
 */
package seltezo.bestie452;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import unnamed.BaseActivity;
import unnamed.GalleryUtil;

/**
 * The photos and videos of the gallery folder. A long press deletes one.
 */
public class CustomGallaryView extends BaseActivity {
	GridView galleryGrid;
	File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		galleryGrid = new GridView(this);
		galleryGrid.setNumColumns(3);
		galleryGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				files[position].delete();
				showFiles();
				CameraDemoActivity1.refreshGalleryThumb();
				return true;
			}
		});
		setContentView(galleryGrid);
		showFiles();
	}

	private void showFiles() {
		files = new File(GalleryUtil.getFolderPath()).listFiles();
		galleryGrid.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View thumbView, ViewGroup parent) {
				ImageView imgView = thumbView == null ? new ImageView(CustomGallaryView.this)
						: (ImageView) thumbView;
				String path = files[position].getPath();
				// The extension is compared in lower case, so ".MP4" also gets a video thumbnail;
				// every other file is decoded as an image.
				if (path.toLowerCase().endsWith(".mp4")) {
					imgView.setImageBitmap(CameraDemoActivity1.getVideoThumbnail(path));
				} else {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 4 decodes a quarter of the width and height, so a 4000 by
					// 3000 photo becomes 1000 by 750 with a sixteenth of the memory.
					options.inSampleSize = 4;
					imgView.setImageBitmap(BitmapFactory.decodeFile(path, options));
				}
				return imgView;
			}

			@Override
			public int getCount() {
				return files.length;
			}

			@Override
			public Object getItem(int position) {
				return files[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
		});
	}
}
