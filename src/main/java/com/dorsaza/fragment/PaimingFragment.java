/*
 * Shows a ranked list of cities by AQI, fetched from a SOAP service on a worker thread and
 * rendered on the main thread through a Handler. The hosting SortCityAcyivity calls setDate, which
 * loads only once unless forced. The Handler parses the reply into the shared
 * AirStationDateListUtils list. updateui then sorts it, optionally filters it to the importCity
 * names, orders and ranks it, and hands it to a list adapter. Two option dialogs change the scope
 * (tjfwValue) and the order (sortValue), and each choice triggers a fresh load. Date and Date1 are
 * working lists that must be cleared before each updateui, since it only appends to them.
 */
package com.dorsaza.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaza.adapter.MySimpleAdapter;
import com.dorsaza.aqi.hebei.SortCityAcyivity;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.help.DateHelp;
import com.dorsaza.utils.AirStationDateListUtils;
import com.dorsaza.utils.ArrayComparator;
import com.dorsaza.utils.DialogUtil;
import com.dorsaza.utils.SharedPreferencesMy;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.web.FormatWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.webservice.GetAirStationDate;
import com.dorsaza.widget.ProgressDialogView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PaimingFragment extends Fragment implements View.OnClickListener ,SortCityAcyivity.ZuoRiPaiHan{
    private TextView paiming,tjfwspinner,sortspinner;
    private String cityName;
    /**
     * Index in the rendered list of the row whose city equals cityName; set in updateui, and the
     * last match wins.
     */
    private int position = 0;
    /**
     * Latest publish time seen so far; updateui replaces it whenever DateHelp.CompareTime returns
     * -1 for the stored time and a row's time.
     */
    private String date_Time = "2013-01-01 23:00:00";
    private ListView mListView;
    private View v;
	
	/**
	 * Date holds the sorted copy of the fetched stations; Date1 holds the filtered and ordered
	 * rows that are actually shown.
	 */
	List<GetAirStationDate> Date = new ArrayList<GetAirStationDate>();
    List<GetAirStationDate> Date1 = new ArrayList<GetAirStationDate>();
    private TextView toast;
    private ProgressDialogView dialogView;
    private Bundle info;
    /**
     * Counts retries after a failed fetch; the Handler compares it against 2.
     */
    private int i = 0;
    /**
     * Indices into these two arrays are kept in sortValue and tjfwValue. sortValue 0 reverses the
     * comparator order and 1 keeps it; tjfwValue 0 restricts the list to importCity and 1 shows
     * all cities.
     */
    private String sort[] = {"倒序","顺序"};
    private String tjfw[] = {"74个重点城市","全部城市"};
    /**
     * City names used as the filter when tjfwValue is 0; matching is by exact string equality with
     * each station's CityName.
     */
    private String[] importCity = {"保定","邢台","沈阳","乌鲁木齐","衡水","郑州","哈尔滨","邯郸","石家庄","唐山","济南","廊坊",
        "武汉","沧州","天津","徐州","秦皇岛","太原","长春","北京","成都","银川","宿迁","西安","呼和浩特","长沙","青岛","重庆",
        "常州","淮安","连云港","南京","兰州","大连","苏州","无锡","南通","合肥","西宁","承德","扬州","泰州","盐城","南宁","上海",
        "镇江","嘉兴","杭州","湖州","江门","宁波","广州","珠海","金华","绍兴","肇庆","中山","佛山","衢州","南昌","东莞","贵阳",
        "温州","台州","深圳","丽水","张家口","福州","惠州","舟山","昆明","厦门","海口","拉萨"};
    private int sortValue = 0;
    private int tjfwValue = 0;
    /**
     * Set by the first setDate call, so later calls reload only when forced.
     */
    private boolean isInit;//是否初始化过数据
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is built and null is returned, so initView and the activity
		// registration are both skipped.
		if(container != null) {
			// Registers this fragment as the activity's jintian callback and clears isJinTian; no
			// data is loaded here, because loading waits for setDate.
			info = getArguments();
			v = inflater.inflate(R.layout.fragment_paiming_list, null);
			((SortCityAcyivity) getActivity()).jintian = this;
			((SortCityAcyivity)getActivity()).isJinTian = false;
			initView();
			return v;
		}
		return null;
	}
    
	 /**
	  * Shows a progress dialog, reusing one if it is still held, then runs the SOAP call
	  * SelectCityAqi off the main thread and posts the possibly null result as message 1 to
	  * handler. Does nothing once the fragment is detached from its activity.
	  */
	 private void loadData(){
	    	if(getActivity() != null){
	    		if(dialogView == null){
		            dialogView = new ProgressDialogView(getActivity());
		           dialogView.show();
	    		} else {
	    			dialogView.show();
	    		}
	            new Thread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    SoapObject result = AndroidWebService.GetWebServiceData("http://tempuri.org/", "SelectCityAqi",Commons.airstationServer,null); 
	    	            Message msg = new Message();
	    	            msg.what = 1;
	    	            msg.obj = result;
	    	            handler.sendMessage(msg);
	                }
	            }).start();
	        }
	    }
	
	private void initView(){
		// The city comes from the arguments, falling back to the activity intent's cityName extra;
		// it is only used to compute position.
		cityName = info.getString("city");
        if(cityName == null) {
        	cityName = getActivity().getIntent().getStringExtra("cityName");
        }
        paimingxuanxiang = (LinearLayout) v.findViewById(R.id.paimingxuanxiang);
        paimingxuanxiang.setVisibility(View.VISIBLE);
        mListView = (ListView) v.findViewById(R.id.paiming_sort_listview);
        toast = (TextView) v.findViewById(R.id.toast);
        paiming = (TextView) v.findViewById(R.id.paiming);
        paiming.setText("排名");
        tjfwspinner = (TextView) v.findViewById(R.id.tongjifanwei_quanguo);
        sortspinner = (TextView) v.findViewById(R.id.paixuspinner_quanguo);
        sortspinner.setOnClickListener(this);
        tjfwspinner.setOnClickListener(this);
        tjfwspinner.setText(tjfw[tjfwValue]);
		sortspinner.setText(sort[sortValue]);
	}
	
	/**
	 * Created at construction, so it is bound to the looper of the constructing thread;
	 * handleMessage runs there, where touching views is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The dialog is dropped after dismissal, so the next loadData builds a new one.
				if(dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
					dialogView = null;
				}
				SoapObject result = (SoapObject) msg.obj;
				if (result != null) {
					AirStationDateListUtils.airStationDatelist = FormatWebService.FormatAirStationDate(result);
					// A null or empty parse leaves the previous rows on screen. Only a non-empty
					// list clears Date and Date1, which matters because updateui appends to them.
					if(AirStationDateListUtils.airStationDatelist != null && AirStationDateListUtils.airStationDatelist.size() > 0){
						Date.clear();
						Date1.clear();
						updateui();
					}
				} else {
				    // A null SOAP result means the call failed. The fetch repeats while i is below
				    // 2, so there are two retries at most before the timeout toast; i counts
				    // across the fragment's life.
				    if(i < 2){
	                    loadData();
	                    i++;
				    } else {
				      Toast.makeText(getActivity(), "获取数据超时", Toast.LENGTH_SHORT).show();
				    }
				}
				break;
			default:
				break;
			}
		}
	};
	private LinearLayout paimingxuanxiang;
    /**
     * Rebuilds the list from AirStationDateListUtils.airStationDatelist. It copies the data into
     * Date, sorts it with ArrayComparator, picks and orders rows into Date1, then maps each row to
     * rank, city and AQI for MySimpleAdapter.
     */
    public void updateui() {
		int i;
        List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        for (i = 0; i < AirStationDateListUtils.airStationDatelist.size(); i++) {
            Date.add(AirStationDateListUtils.airStationDatelist.get(i));
        }
        if (Date != null) {
            @SuppressWarnings("unchecked")
            Comparator<Object> comp = new ArrayComparator();
            Collections.sort(Date, comp);
        }
        
        // All cities: sortValue 0 walks Date from the end and 1 walks it from the start. For
        // example, sorted [A,B,C] gives [C,B,A] for 0.
        if(tjfwValue == 1){
            if(sortValue == 0){
                for (i = 0; i < Date.size(); i++) {
                    Date1.add(Date.get(Date.size() - i - 1));
                }
            } else {
                for (i = 0; i < Date.size(); i++) {
                    Date1.add(Date.get(i));
                }
            }
        } else {
            // Key cities only. The outer loop keeps Date's walk order, and the inner loop adds the
            // row once per importCity name equal to its CityName, so unlisted cities drop out.
            for (i = 0; i < Date.size(); i++) {
                for(String str : importCity){
                    if(sortValue == 0){
                        if(str.equals(Date.get(Date.size() - i - 1).CityName)){
                            Date1.add(Date.get(Date.size() - i - 1));
                        }
                    } else {
                        if(str.equals(Date.get(i).CityName)){
                            Date1.add(Date.get(i));
                        }
                    }
                }
            }
        }
        // 生成动态数组，加入数据
        i = 0;
        for (GetAirStationDate getAirStationDate : Date1) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String _CityName = getAirStationDate.CityName;
            // A row whose AQI equals the previous row's shares its rank; otherwise the rank is the
            // 1-based row number. For example, AQIs 50, 50, 60 give ranks 1, 1, 3.
            if (i != 0 && listItem.get(i - 1).get("CityAQI").equals(getAirStationDate.Aqi)) {
                map.put("sataionOrder", listItem.get(i - 1).get("sataionOrder"));
            } else {
                map.put("sataionOrder", Integer.toString(i + 1));
            }
            map.put("CityAQI", getAirStationDate.Aqi);
            map.put("City", _CityName);
            String time = DateHelp.fabuTime(getAirStationDate.date_Time);
            if (DateHelp.CompareTime(date_Time, time) == -1) {
                date_Time = time;
            }
            if (_CityName.equals(cityName)) {
                position = i;
            }
            i++;
            listItem.add(map);
        }
        // Stores the first shown row's publish time and has the activity refresh its time display.
        // The try keeps an empty Date1 (get(0) throws) or a failing cast from stopping the adapter
        // step below.
        try{
            if(getActivity() != null){
                SharedPreferencesMy.putInfo(getActivity(), DateHelp.fabuTime(Date1.get(0).date_Time));
                SortCityAcyivity activity = (SortCityAcyivity) getActivity();
                activity.setTime();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // No adapter is set for an empty result, so the old list stays visible.
        if(getActivity() != null && listItem.size() > 0){
	        MySimpleAdapter listItemAdapter = new MySimpleAdapter(getActivity(), listItem, R.layout.item_paiming,// ListItem的XML实现
	                new String[] { "sataionOrder", "City", "CityAQI" },// 动态数组中的元素
	                new int[] { R.id.tv_index, R.id.TextView111, R.id.TextView222 },// ListItem的XML文件里面的三个TextView
	                1);
	        mListView.setAdapter(listItemAdapter);
		}
	}
    
    
    @Override
    public void setDate(boolean qiangzhi) {
        if(!isInit || qiangzhi){
            isInit = true;
            loadData();
        }
    }
    
    private Dialog dialog;
    /**
     * 显示选择对话框
     */
    private void showDialog(int id) {
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_listview, null);
        TextView title = (TextView) v.findViewById(R.id.head_title);
        ListView listview = (ListView) v.findViewById(R.id.dialog_listview);
        dialog = DialogUtil.createDialog(getActivity(), null, v);
        dialog.show();
        switch (id) {
        case R.id.tongjifanwei_quanguo:
            title.setText("统计范围");
            listview.setAdapter(new MyAdapter(getActivity(), tjfw,tjfwValue));
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    ImageView iv = (ImageView) view
                            .findViewById(R.id.radioButton1);
                    iv.setSelected(true);
                    tjfwValue = position;
                    tjfwspinner.setText(tjfw[tjfwValue]);
                    dialog.dismiss();
                    loadData();
                }
            });
            break;
        case R.id.paixuspinner_quanguo:
            title.setText("排序方式");
            listview.setAdapter(new MyAdapter(getActivity(),sort,sortValue));
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    ImageView iv = (ImageView) view
                            .findViewById(R.id.radioButton1);
                    iv.setSelected(true);
                    sortValue = position;
                    sortspinner.setText(sort[sortValue]);
                    dialog.dismiss();
                    loadData();
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Adapter for the option dialogs: one row per string, with the row at index select drawn as
     * selected.
     */
    public class MyAdapter extends BaseAdapter {
        
        private String[] strings;
        private Context context;
        public MyAdapter(Context mContext ,String[] strings,int select){
            this.context = mContext;
            this.strings = strings;
            this.select = select;
        }
        private int select;

        @Override
        public int getCount() {
            return strings.length;
        }

        @Override
        public Object getItem(int position) {
            return strings[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled through ViewHolder tags, so the inflate and findViewById calls run
            // only for new rows.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.spinnertextview1, null);
                viewHolder.tvcityname = (TextView) convertView
                        .findViewById(R.id.spinnerTextview);
                viewHolder.radioButton = (ImageView) convertView
                        .findViewById(R.id.radioButton1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvcityname.setText(strings[position]);
            viewHolder.tvcityname.setTextColor(Color.BLACK);
            // Selection is set in both branches because recycled rows keep their previous state.
            if (position == select) {
                viewHolder.radioButton.setSelected(true);
            } else {
                viewHolder.radioButton.setSelected(false);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView tvcityname;
            public ImageView radioButton;
        }

    }
    
    @Override
    public void onClick(View v) {
        // Routes both option labels' clicks to showDialog by view id.
        showDialog(v.getId());
    }
}
