/*
 * Drives the photo-picking flow end to end in Robolectric. A fake media provider supplies three
 * images in two folders, and ReleaseMapActivity opens the album with a cap of three. AlbumActivity
 * groups the images by folder and adds picks to the static Bimp.tempSelectBitmap list, and
 * GalleryActivity previews and deletes. The static images array holds the provider's rows and must
 * be filled before the provider is queried. The shared selection list is cleared first so picks
 * from other tests do not leak in.
 */
package com.ZalteZa.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZalteZa.photo.util.Bimp;
import com.galsavio.TestServer;
import com.galsavio.activity.ReleaseMapActivity;
import com.galsavio.tufang.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
	/**
	 * Rows for the fake provider, each a file path then a folder name, set by the test before any
	 * query.
	 */
	static String[][] images;

	/** The device's MediaStore images: path and folder. */
	public static class Media extends ContentProvider {
		/**
		 * Nothing to prepare, since rows are read from images at query time.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores uri, selection, args and order and returns every row under the caller's column
		 * names. Because each row holds two values, this only works for queries asking for two
		 * columns.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (String[] image : images) {
				cursor.addRow(image);
			}
			return cursor;
		}

		/**
		 * The flow only reads, so type lookup and the write methods return null or zero.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Copies the test resource tufang-ad2.png into the app cache under the given name and returns
	 * its path, so every row points at a real image file. Files.copy fails if the target already
	 * exists, so each name is used once per run.
	 */
	private static String image(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.copy(AlbumActivityTest.class.getResourceAsStream("/tufang-ad2.png"), file.toPath());
		return file.getPath();
	}

	@Test
	public void picksFromAFolderUpToTheCapThenPreviewDeletesOne() throws Exception {
		TestServer.start();
		Bimp.tempSelectBitmap.clear();
		// Two images in Camera and one in Screenshots, which gives the folder counts checked
		// below.
		images = new String[][] {{image("a.png"), "Camera"}, {image("b.png"), "Camera"}, {image("c.png"), "Screenshots"}};
		// Registered under the media authority, so the album's MediaStore queries reach Media.
		Robolectric.setupContentProvider(Media.class, "media");
		ActivityController<ReleaseMapActivity> controller = Robolectric.buildActivity(ReleaseMapActivity.class).setup();
		ReleaseMapActivity form = controller.get();
		GridView grid = (GridView) form.findViewById(R.id.gv_pic);
		// With nothing selected, position 0 is the add cell, which opens the dialog whose
		// photo_ablum button starts the album.
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_ablum).performClick();
		Intent albumIntent = shadowOf(form).getNextStartedActivity();
		// The form allows three pictures and none is chosen yet.
		assertEquals(3, albumIntent.getIntExtra("PHOTONUM", 0));

		// Robolectric does not launch the started activity, so the album is built from the
		// captured intent by hand.
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		ListView folders = (ListView) album.findViewById(R.id.lv_bucket);
		// Folders are listed in first-seen order with counts: Camera holds a.png and b.png,
		// Screenshots holds c.png.
		assertEquals("Camera(2)", folders.getAdapter().getItem(0));
		assertEquals("Screenshots(1)", folders.getAdapter().getItem(1));
		// Opening Camera and tapping both its pictures selects two.
		folders.performItemClick(null, 0, 0);
		GridView pictures = (GridView) album.findViewById(R.id.gv_album);
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		TextView done = (TextView) album.findViewById(R.id.top_setting);
		// The done label shows selected over cap, here 2 of 3.
		assertEquals("完成(2/3)", done.getText().toString());
		done.performClick();
		assertEquals(2, Bimp.tempSelectBitmap.size());
		// A second album from the same intent must show the earlier picks as chosen.
		AlbumActivity again = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		((ListView) again.findViewById(R.id.lv_bucket)).performItemClick(null, 0, 0);
		GridView chosen = (GridView) again.findViewById(R.id.gv_album);
		// A selected picture's cell has the background #FF8800.
		assertEquals(Color.parseColor("#FF8800"), ((ColorDrawable) chosen.getAdapter().getView(1, null, chosen).getBackground()).getColor());
		// Tapping the already chosen b.png and pressing done still leaves two selections, so a
		// repeat tap never adds a duplicate.
		chosen.performItemClick(null, 1, 1);
		again.findViewById(R.id.top_setting).performClick();
		assertEquals(2, Bimp.tempSelectBitmap.size());
		// Cycling the form through stop and restart makes it reload the grid: two pictures plus
		// the add cell gives 3.
		controller.pause().stop().restart().start().resume();
		assertEquals(3, grid.getAdapter().getCount());

		// Pictures come first and the add cell last, so position 1 is the second picture, which
		// opens the preview at 2/2.
		grid.performItemClick(null, 1, 1);
		Intent galleryIntent = shadowOf(form).getNextStartedActivity();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
		assertEquals("2/2", ((TextView) gallery.findViewById(R.id.top_view_text)).getText().toString());
		// top_setting deletes the shown picture, leaving one, which is a.png from images[0].
		gallery.findViewById(R.id.top_setting).performClick();
		assertEquals("1/1", ((TextView) gallery.findViewById(R.id.top_view_text)).getText().toString());
		assertEquals(images[0][0], Bimp.tempSelectBitmap.get(0).getImagePath());
		gallery.findViewById(R.id.top_view_back).performClick();
		// Robolectric does not deliver the result itself, so it is handed to the form by hand.
		shadowOf(form).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		// One picture plus the add cell.
		assertEquals(2, grid.getAdapter().getCount());
	}
}
