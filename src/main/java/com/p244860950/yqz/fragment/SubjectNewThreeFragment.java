/*
 * Builds the subject-three page by reusing the subject-two layout: it retitles the syllabus entry
 * and swaps the tab block for the item_tab_ll row. One shared click listener routes each tapped
 * view by id to a bundled web page, a skills or video screen, the practice-booking screen, or a
 * tips dialog. initView stores the three row layouts in fields that initData later reads, so
 * initView must run first or initData dereferences null. initData then uses a stored pttype value
 * to decide whether the two practice rows stay tappable.
 */
package com.p244860950.yqz.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseFragment;
import com.p244860950.myapp.application.IApp;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;
import com.p244860950.yqz.subjectlogic.LessonThreeCarSkillsActivity;
import com.p244860950.yqz.subjectlogic.VideoListActivity;
import com.p244860950.yqz.webview.WebViewActivity;

public class SubjectNewThreeFragment extends BaseFragment {
    /**
     * Kept as fields so initData can change these rows after inflation; the third one is only
     * shown or hidden and never gets a listener.
     */
    private LinearLayout jiaxiaolianche_ll_three;
    private LinearLayout kaochanglianche_ll_three;
    private LinearLayout hlbe_shangweikaitong_ll_three;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        // The subject-two layout is reused, so ids named for section two also serve this page.
        View v = inflater.inflate(
                R.layout.fragment_subject_new_two, container, false);
        /*考试大纲*/
        TextView textView = (TextView) v.findViewById(R.id.section_two_test_gauge);
        // Replaces the layout's subject-two syllabus label with the subject-three one; the click
        // handler still matches on the original id.
        textView.setText(R.string.section_three_test_gauge);
        textView.setOnClickListener(clickListener);
        /*考试介绍*/
        v.findViewById(R.id.examination_showed).setOnClickListener(clickListener);

        v.findViewById(R.id.student_driver_skills)
                .setOnClickListener(clickListener);

        v.findViewById(R.id.learning_video).setOnClickListener(clickListener);
        // Hides the subject-two tab block and shows the item_tab_ll row; SubjectNewTwoFragment
        // does the reverse on the same layout.
        v.findViewById(R.id.section_two_tab).setVisibility(View.GONE);
        v.findViewById(R.id.item_tab_ll).setVisibility(View.VISIBLE);
        jiaxiaolianche_ll_three = (LinearLayout) v.findViewById(R.id.jiaxiaolianche_ll);
        jiaxiaolianche_ll_three.setOnClickListener(clickListener);
        kaochanglianche_ll_three = (LinearLayout) v.findViewById(R.id.kaochanglianche_ll);
        kaochanglianche_ll_three.setOnClickListener(clickListener);
        // Held only so initData can toggle its visibility.
        hlbe_shangweikaitong_ll_three = (LinearLayout) v.findViewById(R.id.hlbe_shangweikaitong_ll);
        return v;
    }

    /**
     * Dispatches by view id; ids without a case fall to default and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.section_two_test_gauge://查看考试大纲
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title",
                            getString(R.string.section_three_test_gauge));
                    intent.putExtra("url",
                            "file:///android_asset/htm/km3/km3_exam_regulations_small_car.html");
                    startActivity(intent);
                    break;
                case R.id.examination_showed:
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("wv_type", 0);
                    intent.putExtra("title",
                            getString(R.string.examination_showed));
                    intent.putExtra("url",
                            "file:///android_asset/htm/km3/km3_exam_tips.html");
                    startActivity(intent);
                    break;
                case R.id.student_driver_skills:
                    startActivity(new Intent(getActivity(),
                            LessonThreeCarSkillsActivity.class));
                    break;
                case R.id.learning_video:
                    intent = new Intent(getActivity(), VideoListActivity.class);
                    // Only this page registers the learning video entry, and it passes 3 as kmid.
                    intent.putExtra("kmid", 3);
                    startActivity(intent);
                    break;
                case R.id.jiaxiaolianche_ll://练车预约
                    intent = new Intent(getActivity(), PracticeCarAppointment3Activity.class);
                    startActivity(intent);
                    break;
                case R.id.kaochanglianche_ll:
                    // The exam-ground row shows a tips dialog instead of opening a screen.
                    Utils.showTipsDialog(getActivity());
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void initData() throws Exception {
        // The empty default means an unset pttype, or any value other than "1" or "2", matches
        // neither branch, and the rows keep the clickable state setOnClickListener gave them.
        String pttype = IApp.getStringValue("yunautoUSP", "pttype", "");
        // For "1" the panel is hidden and both rows accept taps.
        if("1".equals(pttype)){
            hlbe_shangweikaitong_ll_three.setVisibility(View.GONE);
            kaochanglianche_ll_three.setClickable(true);
            jiaxiaolianche_ll_three.setClickable(true);
        }
        else if("2".equals(pttype)){
            // For "2" the panel shows and both rows stop taking clicks. Because setOnClickListener
            // had made them clickable, this must run after initView, and taps then never reach
            // clickListener.
            hlbe_shangweikaitong_ll_three.setVisibility(View.VISIBLE);
            kaochanglianche_ll_three.setClickable(false);
            jiaxiaolianche_ll_three.setClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
