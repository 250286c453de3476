/*
 * Shows the parameter page for one used car: a header view with summary fields above a list of
 * grouped parameter sections. The car id set through setCarId is posted to the
 * "Car"/"GetOldCarDetailParameter" request from initData. The callback fills the header views and
 * builds a two-level DataStore for SecondParamenterAdapter. The view fields are set in initView
 * and initData and read later in the callback, so the request needs both to have run first. The
 * host context must be a SecondCarDetailActivity, which also receives the back key through
 * onKeyDown.
 */
package com.beldevex.yqz.car;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p244860950.myapp.application.BaseFragment;
import com.app.myapp.client.AppCallback;
import com.app.myapp.client.HttpURLConnectionParam;
import com.p244860950.myapp.utils.DataObject;
import com.p244860950.myapp.utils.DataStore;
import com.p244860950.myapp.utils.Utils;
import com.p244860950.yqz.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondCarParameterFragment extends BaseFragment{

   /**
    * Sent as "id" in the request; it stays 0 if setCarId is not called before initData starts the
    * request.
    */
   private int mCarId;

    public void setCarId(int id)
    {
        this.mCarId=id;
    }

    /**
     * Host activity, cast in onAttach and used only to pass on the back key.
     */
    private SecondCarDetailActivity secondCarDetailActivity;
    private SecondParamenterAdapter secondParamenterAdapter;
    private ListView parameter_list;
    private TextView second_param_title;
    private TextView second_car_mileage;
    private TextView second_car_home;
    private TextView second_car_time;
    private TextView second_car_gear;
    private TextView second_car_color;
    private TextView second_car_change_number;
    private TextView second_paramenter_year_careful_time;
    private TextView second_paramenter_insurance_time;
    private TextView second_paramenter_tax_time;
    private RelativeLayout second_paramenter_insurance_rl;
    private RelativeLayout second_paramenter_tax_rl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the fragment is attached to any other activity.
        secondCarDetailActivity=(SecondCarDetailActivity)context;
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) throws Exception {
        View view=inflater.inflate(R.layout.fragment_second_car_parameter,container,false);
        parameter_list=(ListView)view.findViewById(R.id.parameter_list);
        parameter_list.setFocusable(false);
        return view;
    }

    @Override
    public void initData() throws Exception {

        // Inflated without a parent, so the header is not attached to any layout until it is added
        // to the list below.
        final View headerView = getActivity().getLayoutInflater().inflate(R.layout.second_paramenter_header_layout, null);
        second_param_title=headerView.findViewById(R.id.second_param_title);
        second_car_mileage=headerView.findViewById(R.id.second_car_mileage);
        second_car_home=headerView.findViewById(R.id.second_car_home);
        second_car_time=headerView.findViewById(R.id.second_car_time);
        second_car_gear=headerView.findViewById(R.id.second_car_gear);
        second_car_color=headerView.findViewById(R.id.second_car_color);
        second_car_change_number=headerView.findViewById(R.id.second_car_change_number);
        second_paramenter_year_careful_time=headerView.findViewById(R.id.second_paramenter_year_careful_time);
        second_paramenter_insurance_time=headerView.findViewById(R.id.second_paramenter_insurance_time);
        second_paramenter_tax_time=headerView.findViewById(R.id.second_paramenter_tax_time);
        second_paramenter_insurance_rl=headerView.findViewById(R.id.second_paramenter_insurance_rl);
        second_paramenter_tax_rl=headerView.findViewById(R.id.second_paramenter_tax_rl);
        // The header is added here, before the callback sets the adapter, so it sits above the
        // parameter sections once data arrives.
        parameter_list.addHeaderView(headerView);

        getOldCarDetailParameter();
    }

    /**
     * Negative serverError codes and isok values other than 1 only show a toast and leave the
     * views as they were. An isok of 1 fills the header and replaces the list adapter. Exceptions
     * thrown while building the request are printed and swallowed.
     */
    public void getOldCarDetailParameter() {
        try {
            HttpURLConnectionParam client = HttpURLConnectionParam.getInstance();
            //设置请求参数
            DataObject postdata = new DataObject();
            postdata.put("id",mCarId);
            //发起请求
            client.doRequest(getActivity(), "Car", "GetOldCarDetailParameter", postdata, new AppCallback() {

                @Override
                public void callBack(DataObject result) throws Exception {
                    // Each of the three serverError codes maps to its own message string; any
                    // other value falls through to the isok check.
                    int serverError = result.getInt("serverError");
                    if (serverError == -10) {
                        showToast(R.string.net_error_5);
                    } else if (serverError == -20) {
                        showToast(R.string.net_error_1);
                    } else if (serverError == -30) {
                        showToast(R.string.net_error_2);
                    } else {
                        int isok = result.getInt("isok");
                        if (isok == -1) {
                            showToast(R.string.net_error_3);
                        } else if (isok == 0) {
                            //服务器返回的提示信息
                            String msg = result.getString("msg");
                            showToast(msg);
                        } else if (isok == 1) {
                            //请求成功
                            int id = result.getInt("id");
                            int carid = result.getInt("carid");
                            String licheng = result.getString("licheng");
                            int quyu = result.getInt("quyu");
                            String shouci = result.getString("shouci");
                            String facade = result.getString("facade");
                            int ghtimes = result.getInt("ghtimes");
                            String nianshentime = result.getString("nianshentime");
                            String jqxendtime = result.getString("jqxendtime");
                            String ccsytaxtime = result.getString("ccsytaxtime");
                            String carname = result.getString("carname");

                            //get variant parameters
                            int tfgearbox = result.getInt("tfgearbox");
                            String tfemissions = result.getString("tfemissions");

                            second_param_title.setText(carname);
                            DecimalFormat df = new DecimalFormat("0.00");
                            // licheng must parse as an integer. It is divided by 10000 and shown
                            // with two decimals, so "35000" becomes 3.5 and the text "3.50万公里".
                            second_car_mileage.setText(df.format(Integer.valueOf(licheng)/10000f)+"万公里");
                            second_car_home.setText(Utils.getRegionName(quyu));
                            second_car_time.setText(shouci);
                            // Values 1, 2 and 3 put manual, automatic or combined gearbox text
                            // before the displacement; any other value leaves the gear view
                            // unchanged.
                            if (tfgearbox == 1){
                                second_car_gear.setText("手动/"+tfemissions+"L");
                            } else if (tfgearbox == 2) {
                                second_car_gear.setText("自动/"+tfemissions+"L");
                            } else if (tfgearbox == 3) {
                                second_car_gear.setText("手自一体/"+tfemissions+"L");
                            }
                            second_car_color.setText(facade);
                            second_car_change_number.setText(ghtimes+"次");
                            second_paramenter_year_careful_time.setText(nianshentime);
                            // The insurance row is hidden when jqxendtime is null or empty, so no
                            // blank date is shown; the tax row below follows the same rule.
                            if (!TextUtils.isEmpty(jqxendtime) && jqxendtime.length() > 0) {
                                second_paramenter_insurance_rl.setVisibility(View.VISIBLE);
                                second_paramenter_insurance_time.setText(jqxendtime);
                            } else {
                                second_paramenter_insurance_rl.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(ccsytaxtime) && ccsytaxtime.length() > 0 ){
                                second_paramenter_tax_rl.setVisibility(View.VISIBLE);
                                second_paramenter_tax_time.setText(ccsytaxtime);
                            } else {
                                second_paramenter_tax_rl.setVisibility(View.GONE);
                            }

                            // strdata is a JSON array string. When it is null or empty, the
                            // adapter gets an empty DataStore and the list shows only the header.
                            String str = result.getString("strdata");
                            DataStore dataStore = new DataStore();

                            if (!TextUtils.isEmpty(str) && str.length() > 0) {
                                JSONArray array = new JSONArray(str);
                                for (int i = 0;i<array.length();i++){
                                    JSONObject object = array.getJSONObject(i);
                                    dataStore.put(i,"part",object.getString("part"));
                                    // The object length also counts "part", so lengths-1 is the
                                    // number of indexed entries, read as keys "0", "1" and so on.
                                    // A missing index makes getString throw.
                                    int lengths = object.length();
                                    DataStore dataStore1 = new DataStore();
                                    // every key besides "part" is an index holding "key@@value"
                                    for (int j=0;j<lengths-1;j++) {
                                        String value = object.getString(j+"");
                                        // For example,
                                        // {"part":"Engine","0":"Power@@110kW","1":"Turbo"} gives
                                        // two rows: Power/110kW and Turbo/"-". A value with more
                                        // than one "@@" splits into more than two pieces, so its
                                        // value is also shown as "-".
                                        String[] valueNew = value.split("@@");
                                        dataStore1.put(j,"mkey",valueNew[0]);
                                        if (valueNew.length == 2) {
                                            dataStore1.put(j,"mvalue",valueNew[1]);
                                        } else {
                                            dataStore1.put(j,"mvalue","-");
                                        }
                                    }
                                    dataStore.put(i,"child",dataStore1);
                                }
                            }
                            // A new adapter replaces any earlier one each time a successful reply
                            // arrives.
                            secondParamenterAdapter=new SecondParamenterAdapter(getActivity(),dataStore);
                            parameter_list.setAdapter(secondParamenterAdapter);
                        } else {
                            //未知结果
                            showToast(R.string.net_error_4);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Consumes only the back-key down event and hands it to the host activity's setDetailClick.
     * Every other key or action returns false, so the caller can handle it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            secondCarDetailActivity.setDetailClick();
            return true;
        }
        return false;
    }
}
