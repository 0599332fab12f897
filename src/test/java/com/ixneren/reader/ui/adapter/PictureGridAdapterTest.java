/*
 * Drives the help centre's picture grid through the platform's activity-result path. Clicking the
 * add cell asks OperPictureActivity for a pick. A PNG written to the app's files directory comes
 * back as the result's data URI. The grid then holds the picture cell ahead of the add cell. The
 * first test follows the picked picture into PictureManager's shared selected set and back out
 * through the cell's delete button. The second checks that a picture cell handed back to getView
 * as the add cell loses its image. Both poll the main looper, because the selected set and the
 * image fill in after the result is delivered.
 */
package com.ixneren.reader.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixneren.reader.picture.PictureManager;
import com.ixneren.reader.ui.HelpCenterActivity;
import com.ixneren.reader.ui.OperPictureActivity;
import com.tortevio.txtmfdzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PictureGridAdapterTest {

    @Test
    public void pickedPictureShowsBeforeTheAddCellAndCanBeDeleted() throws Exception {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // With nothing picked, the adapter holds only the add cell, so the count is 1.
        assertEquals(1, grid.getAdapter().getCount());

        View addCell = grid.getAdapter().getView(0, null, grid);
        addCell.findViewById(R.id.item_image_iv).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OperPictureActivity.class.getName(), pick.intent.getComponent().getClassName());

        File photo = new File(activity.getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 200×100 ARGB bitmap compressed to PNG gives the picker result a real, decodable image
        // file.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivering RESULT_OK with the file's URI as data is how the grid receives the pick. The
        // count rises from 1 to 2, with the picture first and the add cell second.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(2, grid.getAdapter().getCount());

        // The view is kept so that the delete button clicked later belongs to this very cell.
        View cell = grid.getAdapter().getView(0, null, grid);
        // Up to 200 rounds of a 10 ms sleep plus a main-looper idle, about two seconds in all, let
        // background work finish and its posted callbacks run before the selected set is checked.
        for (int i = 0; i < 200 && PictureManager.getSelectedPictures().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, PictureManager.getSelectedPictures().size());
        String copy = PictureManager.getSelectedPictures().iterator().next();
        assertEquals(true, new File(copy).isFile());
        assertEquals(true, photo.isFile());

        // Deleting drops the count back to 1, empties the selected set and removes the file at the
        // selected path.
        cell.findViewById(R.id.item_delete_iv).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(0, PictureManager.getSelectedPictures().size());
        assertEquals(false, new File(copy).exists());
    }

    @Test
    public void aPictureCellRecycledAsTheAddCellDrawsNoPicture() throws Exception {
        HelpCenterActivity activity = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_image_iv).performClick();
        File photo = new File(activity.getFilesDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        View cell = grid.getAdapter().getView(0, null, grid);
        ImageView image = (ImageView) cell.findViewById(R.id.item_image_iv);
        // The same polling as in the first test, here waiting for the cell's image to receive a
        // drawable.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        cell.findViewById(R.id.item_delete_iv).performClick();
        // After the delete, position 0 is the add cell again. Passing the old picture cell as
        // convertView must return that same view with its drawable cleared, so a recycled view
        // shows no stale picture.
        assertSame(cell, grid.getAdapter().getView(0, cell, grid));
        assertNull(image.getDrawable());
    }
}
