/*
 * Shows a menu of license and driving-skill topics, each opening a bundled HTML page, plus one
 * image entry that opens a tips dialog. onCreateView inflates the layout and attaches a single
 * shared listener to all seventeen clickable views. It then shows or hides one section based on a
 * stored "pttype" preference. The listener switches on the clicked view's id: the image shows a
 * dialog, and every other id starts WebViewActivity with the same "wv_type" extra and a url under
 * the app's asset folder.
 */
package com.p244860950.yqz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.webview.WebViewActivity;

public class LicenseFragment extends Fragment {
    /**
     * Kept as a field only so onCreateView can set its visibility; nothing else in this class
     * reads it after that.
     */
    private LinearLayout kaochanglianche_ll;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change, so nothing is passed in here.
     */
    public LicenseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would add it twice.
        View contentView = inflater.inflate(R.layout.fragment_license, container, false);
        // Every view shares one listener, which tells them apart by id, so an id registered here
        // needs a matching case in onClick or taps on it do nothing.
        contentView.findViewById(R.id.naliling).setOnClickListener(clickListener);
        contentView.findViewById(R.id.nianshen).setOnClickListener(clickListener);
        contentView.findViewById(R.id.guashi).setOnClickListener(clickListener);
        contentView.findViewById(R.id.huanjiazhao).setOnClickListener(clickListener);
        contentView.findViewById(R.id.shanglu).setOnClickListener(clickListener);
        contentView.findViewById(R.id.kaiche).setOnClickListener(clickListener);
        contentView.findViewById(R.id.tingche).setOnClickListener(clickListener);
        contentView.findViewById(R.id.ten_points_for_driving).setOnClickListener(clickListener);

        // This second group maps to pages in the drving_skills subfolder, while the first group
        // maps to pages directly under htm/license.
        contentView.findViewById(R.id.basic_vehicle_operation).setOnClickListener(clickListener);
        contentView.findViewById(R.id.eight_tips_for_perfect_braking).setOnClickListener(clickListener);
        contentView.findViewById(R.id.handle_the_failure_of_the_driving).setOnClickListener(clickListener);
        contentView.findViewById(R.id.special_road_condition_driving_point).setOnClickListener(clickListener);
        contentView.findViewById(R.id.how_to_park_properly).setOnClickListener(clickListener);
        contentView.findViewById(R.id.how_is_the_accident_handled).setOnClickListener(clickListener);
        contentView.findViewById(R.id.the_easiest_mistake_to_make).setOnClickListener(clickListener);
        contentView.findViewById(R.id.daily_maintenance_and_inspection).setOnClickListener(clickListener);

        // This image is the only registered view that opens a dialog instead of a web page.
        contentView.findViewById(R.id.kaochanglianche_img).setOnClickListener(clickListener);
        kaochanglianche_ll = (LinearLayout) contentView.findViewById(R.id.kaochanglianche_ll);
        // The lookup returns "" when no value is stored. The result decides whether the section
        // below is visible.
        String pttype = IApp.getStringValue("yunautoUSP", "pttype", "");
        // Calling equals on the literal means a null pttype compares as false rather than
        // throwing. "1" makes the section visible, "2" hides it and frees its space, and any other
        // value, including the default "", leaves the visibility set by the layout.
        if (("1").equals(pttype)) {
            kaochanglianche_ll.setVisibility(View.VISIBLE);
        } else if (("2").equals(pttype)) {
            kaochanglianche_ll.setVisibility(View.GONE);
        }
        return contentView;
    }

    /**
     * This is an instance field, so it is created when the fragment is constructed, before
     * onCreateView runs and registers it on the views.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An id with no case falls out of the switch with no effect.
            switch (v.getId()) {
                case R.id.kaochanglianche_img:
                    // This uses the hosting activity as the dialog's context, so a dialog is shown
                    // only while the fragment is attached.
                    Utils.showTipsDialog(getActivity());
                    break;
                case R.id.nianshen:
                    Intent nianshenIntent = new Intent(getActivity(), WebViewActivity.class);
                    nianshenIntent.putExtra("wv_type", 0);
                    nianshenIntent.putExtra("url", "file:///android_asset/htm/license/driver_license_year_careful.html");
                    startActivity(nianshenIntent);
                    break;
                case R.id.guashi:
                    Intent guashiIntent = new Intent(getActivity(), WebViewActivity.class);
                    guashiIntent.putExtra("wv_type", 0);
                    guashiIntent.putExtra("url", "file:///android_asset/htm/license/lost_driver_license.html");
                    startActivity(guashiIntent);
                    break;
                case R.id.huanjiazhao:
                    Intent huanjiazhaoIntent = new Intent(getActivity(), WebViewActivity.class);
                    huanjiazhaoIntent.putExtra("wv_type", 0);
                    huanjiazhaoIntent.putExtra("url", "file:///android_asset/htm/license/driver_license_renewal.html");
                    startActivity(huanjiazhaoIntent);
                    break;
                // The naliling view opens time_location.html; the file name does not follow the
                // view id, so this mapping must be checked here and not inferred.
                case R.id.naliling:
                    Intent naenlingIntent = new Intent(getActivity(), WebViewActivity.class);
                    naenlingIntent.putExtra("wv_type", 0);
                    naenlingIntent.putExtra("url", "file:///android_asset/htm/license/time_location.html");
                    startActivity(naenlingIntent);
                    break;
                case R.id.shanglu:
                    Intent shangluIntent = new Intent(getActivity(), WebViewActivity.class);
                    shangluIntent.putExtra("wv_type", 0);
                    shangluIntent.putExtra("url", "file:///android_asset/htm/license/notice_before_you_hit_the_road.html");
                    startActivity(shangluIntent);
                    break;
                case R.id.kaiche:
                    Intent kaicheIntent = new Intent(getActivity(), WebViewActivity.class);
                    kaicheIntent.putExtra("wv_type", 0);
                    kaicheIntent.putExtra("url", "file:///android_asset/htm/license/Keep_your_mind_on_the_road.html");
                    startActivity(kaicheIntent);
                    break;
                case R.id.tingche:
                    Intent tingcheIntent = new Intent(getActivity(), WebViewActivity.class);
                    tingcheIntent.putExtra("wv_type", 0);
                    tingcheIntent.putExtra("url", "file:///android_asset/htm/license/pay_attention_when_you_stop.html");
                    startActivity(tingcheIntent);
                    break;

                // From here on, the case order does not match the registration order in
                // onCreateView. A switch matches by value, so the order does not change behaviour.
                case R.id.ten_points_for_driving:
                    Intent tenpointsIntent = new Intent(getActivity(), WebViewActivity.class);
                    tenpointsIntent.putExtra("wv_type", 0);
                    // ten_points_for_driving is registered in the first group, yet its page lives
                    // in drving_skills, like the second group's pages.
                    tenpointsIntent.putExtra("url", "file:///android_asset/htm/license/drving_skills/ten_points_for_driving.html");
                    startActivity(tenpointsIntent);
                    break;
                case R.id.eight_tips_for_perfect_braking:
                    Intent eightIntent = new Intent(getActivity(), WebViewActivity.class);
                    eightIntent.putExtra("wv_type", 0);
                    eightIntent.putExtra("url", "file:///android_asset/htm/license/drving_skills/eight_tips_for_perfect_braking.html");
                    startActivity(eightIntent);
                    break;
                case R.id.the_easiest_mistake_to_make:
                    Intent easiesetIntent = new Intent(getActivity(), WebViewActivity.class);
                    easiesetIntent.putExtra("wv_type", 0);
                    easiesetIntent.putExtra("url", "file:///android_asset/htm/license/drving_skills/the_easiest_mistake_to_make.html");
                    startActivity(easiesetIntent);
                    break;
                case R.id.handle_the_failure_of_the_driving:
                    Intent failureIntent = new Intent(getActivity(), WebViewActivity.class);
                    failureIntent.putExtra("wv_type", 0);
                    failureIntent.putExtra("url", "file:///android_asset/htm/license/drving_skills/handle_the_failure_of_the_driving.html");
                    startActivity(failureIntent);
                    break;
                case R.id.special_road_condition_driving_point:
                    Intent specialRoadIntent = new Intent(getActivity(), WebViewActivity.class);
                    specialRoadIntent.putExtra("wv_type", 0);
                    specialRoadIntent.putExtra("url", "file:///android_asset/htm/license/drving_skills/special_road_condition_driving_point.html");
                    startActivity(specialRoadIntent);
                    break;
                case R.id.basic_vehicle_operation:
                    Intent basicIntent = new Intent(getActivity(), WebViewActivity.class);
                    basicIntent.putExtra("wv_type", 0);
                    basicIntent.putExtra("url", "file:///android_asset/htm/license/drving_skills/basic_vehicle_operation.html");
                    startActivity(basicIntent);
                    break;
                case R.id.how_to_park_properly:
                    Intent howtoIntent = new Intent(getActivity(), WebViewActivity.class);
                    howtoIntent.putExtra("wv_type", 0);
                    howtoIntent.putExtra("url", "file:///android_asset/htm/license/drving_skills/how_to_park_properly.html");
                    startActivity(howtoIntent);
                    break;
                case R.id.how_is_the_accident_handled:
                    Intent howhandleIntent = new Intent(getActivity(), WebViewActivity.class);
                    howhandleIntent.putExtra("wv_type", 0);
                    howhandleIntent.putExtra("url", "file:///android_asset/htm/license/drving_skills/how_is_the_accident_handled.html");
                    startActivity(howhandleIntent);
                    break;
                // To add a topic, register its view in onCreateView and add a case like this one
                // with its own asset url.
                case R.id.daily_maintenance_and_inspection:
                    Intent dailyIntent = new Intent(getActivity(), WebViewActivity.class);
                    dailyIntent.putExtra("wv_type", 0);
                    dailyIntent.putExtra("url", "file:///android_asset/htm/license/drving_skills/daily_maintenance_and_inspection.html");
                    startActivity(dailyIntent);
                    break;
            }

        }
    };
}
