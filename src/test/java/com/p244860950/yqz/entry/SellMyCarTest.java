/*
 * Walks the used-car sale flow under Robolectric. It fills the entry form through its dialogs,
 * pickers, date rows and grid cells, then submits it. Next it takes five photos through the camera
 * screen and commits them. The carid carried by the next screen's intent links the two screens,
 * and the test finally uses it to fetch the car from the server and check the name, price, picture
 * count and feature field. Server replies arrive asynchronously, so each step that depends on one
 * waits with until.
 */
package com.p244860950.yqz.entry;

import static com.beldevex.yqz.car.CarTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.myapp.client.HttpURLConnectionParam;
import com.beldevex.yqz.car.CarTests;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.yqz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;


/** Selling my car: the entry form, photos from the in-app camera, and the upload. */
@RunWith(RobolectricTestRunner.class)
public class SellMyCarTest {

    /** Taps row pos of a dialog's picker list (the row as the list would draw it). */
    private static void pick(int pos) {
        // Builds and binds the row through the adapter instead of reading a laid-out child, so it
        // works even if the dialog's list has not been measured. The click then goes to the row's
        // text_tv view.
        Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView list = d.findViewById(R.id.recycleview);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(pos));
        list.getAdapter().bindViewHolder(row, pos);
        row.itemView.findViewById(R.id.text_tv).performClick();
    }

    /**
     * Creates the cell view from the adapter and clicks it, so the cell's own click handler runs
     * rather than the grid's item listener.
     */
    private static void tapCell(Activity a, int grid, int pos) {
        GridView g = a.findViewById(grid);
        ((BaseAdapter) g.getAdapter()).getView(pos, null, g).performClick();
    }

    /**
     * Opens a date row's dialog and confirms it with the positive button, which keeps the date the
     * dialog opened with. Idling afterwards runs whatever the confirmation posted to the main
     * looper.
     */
    private static void date(Activity a, int row) {
        a.findViewById(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formPhotosAndUploadPutTheCarOnSale() throws Exception {
        CarTests.login();
        EntrySecondCarInfoActivity form = Robolectric.setupActivity(EntrySecondCarInfoActivity.class);
        GridView features = form.findViewById(R.id.item_features_gridview);
        // The series come in a reply of their own, and the series dialog shows only those already there.
        until(() -> features.getAdapter() != null && ReflectionHelpers.<DataStore>getField(form, "seriesList").size() > 0);

        form.findViewById(R.id.act_brand_rl).performClick();
        ListView brands = ShadowDialog.getLatestDialog().findViewById(R.id.brand_list);
        // Chooses row 4 of the brand list, and the carname asserted at the end depends on the
        // brand in this row.
        brands.getAdapter().getView(4, null, brands).findViewById(R.id.car_rl).performClick();
        form.findViewById(R.id.act_cars_rl).performClick();
        pick(0);
        form.findViewById(R.id.act_models_rl).performClick();
        // The model dialog is ready only after it is showing and holds its list, so the test waits
        // before picking row 1.
        until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.recycleview) != null);
        pick(1);
        EditText mileage = form.findViewById(R.id.act_mileage_et);
        // Typing 5.6 and then deleting the leading digit checks that the field keeps ".6" when the
        // value starts with a point. The full value is then set again.
        mileage.setText("5.6");
        mileage.setSelection(1);
        mileage.getText().delete(0, 1);
        assertEquals(".6", mileage.getText().toString());
        mileage.setText("5.6");
        ((EditText) form.findViewById(R.id.act_change_num_et)).setText("1");
        ((EditText) form.findViewById(R.id.act_price_et)).setText("9.8");
        ((EditText) form.findViewById(R.id.act_payment_et)).setText("3");
        ((EditText) form.findViewById(R.id.act_detaile_et)).setText("一手女士用车");
        date(form, R.id.act_shopping_time_rl);
        date(form, R.id.act_registration_time_rl);
        date(form, R.id.act_careful_time_rl);
        tapCell(form, R.id.item_color_gridview, 1);
        tapCell(form, R.id.item_region_gridview, 1);
        tapCell(form, R.id.item_features_gridview, 0);
        // Submits the form; the next screen starts only after the server answers, hence the wait
        // below.
        form.findViewById(R.id.next_tep).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it found.
        until(() -> (next[0] = shadowOf(form).getNextStartedActivity()) != null);
        // A result of -1 would mean no carid was passed, and this value is used for the detail
        // query at the end.
        int carid = next[0].getIntExtra("carid", -1);
        assertEquals(PhotoSampleActivity.class.getName(), next[0].getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reports external storage as mounted, so any storage-state check the photo screens make
        // finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhotoSampleActivity photos = Robolectric.buildActivity(PhotoSampleActivity.class, next[0]).setup().get();
        int[] slots = {R.id.img_sample_1, R.id.img_sample_2, R.id.img_sample_3, R.id.img_sample_4, R.id.img_sample_5};
        // Each of the five sample slots starts the camera screen, and that screen's result code
        // and intent are fed back to the photo screen for that slot.
        for (int slot : slots) {
            photos.findViewById(slot).performClick();
            Intent camera = shadowOf(photos).getNextStartedActivity();
            TakeCameraActivity shot = Robolectric.buildActivity(TakeCameraActivity.class, camera).setup().get();
            View capture = CarTests.text(shot, "拍照");
            capture.performClick();
            // Tapping the capture label is expected to finish the camera screen with a result
            // ready to forward.
            assertTrue(shot.isFinishing());
            shadowOf(photos).receiveResult(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        }
        photos.findViewById(R.id.commit).performClick();
        until(photos::isFinishing);

        DataObject id = new DataObject();
        id.put("id", carid);
        DataObject car = HttpURLConnectionParam.postRequest(photos, "Car", "GetOldCarDetail", id);
        assertEquals("朗逸 2024款 1.5L 自动满逸版", car.getString("carname"));
        // The price 9.8 was typed in units of ten thousand, so it comes back as 9.8 × 10000 =
        // 98000.
        assertEquals(98000, car.getInt("price"));
        assertEquals(5, car.getDataStore("images").size());
        // The feature cell tapped at position 0 is expected to be saved as "1".
        assertEquals("1", car.getString("liangdian"));
    }
}
