/*
 * Shows city air-quality rankings fetched from a SOAP service, with three selectors for the period
 * (last year, this year, a month of this year, or one date), the sort direction, and whether to
 * list only the key cities or every city. Each selector TextView opens a dialog, and a choice
 * there updates an index field and calls loadData. loadData calls the service on a new thread and
 * posts the SoapObject to the handler. The handler parses it on the UI thread and, for the
 * key-city scope, keeps only rows named in importCity before binding a ZhzsAdapter. The hosting
 * SortCityAcyivity keeps a reference to this fragment and can trigger a reload through setDate.
 */
package com.dorsaza.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsaza.adapter.ZhzsAdapter;
import com.dorsaza.aqi.hebei.SortCityAcyivity;
import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.entity.ZongHezhiDate;
import com.dorsaza.utils.DialogUtil;
import com.dorsaza.web.AndroidWebService;
import com.dorsaza.webservice.Commons;
import com.dorsaza.parsesaop.DataTableResultInfo;
import com.dorsaza.parsesaop.ParseSoapDataTableResultInfo;
import com.dorsaza.webservice.Webservicecanshu;
import com.dorsaza.widget.ProgressDialogView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ZongHeZhiShuFragment extends Fragment implements View.OnClickListener,
		SortCityAcyivity.ZuoRiPaiHan {
	private ListView zonghezhishu_sort_listview;
	private TextView monthspinner, sortspinner, tjfwspinner;
	/**
	 * Index into month, or -1 once a specific date has been confirmed in the picker; loadData
	 * picks the service method from it.
	 */
	private int monthValue = 0;
	/**
	 * Index into sort; 0 is the descending entry.
	 */
	private int sortValue = 0;
	/**
	 * Index into tjfw: 0 keeps only importCity rows, 1 shows all rows.
	 */
	private int  flagTzfw = 0;
	private String [] month; 
	private String[] sort = { "倒序", "顺序" };
	private String[] tjfw = { "74个重点城市", "全部城市" };
	ZhzsAdapter adapter;
	ZhzsAdapter adapter1;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the fragment; loadData's worker thread sends it message 1 carrying the SoapObject.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dialogView != null && dialogView.isShowing()) {
					dialogView.dismiss();
					dialogView = null;
				}
				SoapObject result = (SoapObject) msg.obj;
				if (result != null) {
					DataTableResultInfo<ZongHezhiDate> info = ParseSoapDataTableResultInfo.parse(result, ZongHezhiDate.class);
					((SortCityAcyivity) getActivity()).iszonghezhishu = false;
					airStationDatelist.clear();
					importlist.clear();
					// The parsed rows replace the field rather than being copied into it;
					// importlist is rebuilt from them below.
					airStationDatelist = info.Data;
					if (airStationDatelist.size() > 0) {
						switch (flagTzfw) {
						case 0:
							   // A row is added once for each importCity entry equal to its
							   // CityName. Rows keep the order the service returned, so the
							   // server-side sort carries into the filtered list.
							   for (ZongHezhiDate zongHezhiDate : airStationDatelist) {
								   for (int i = 0; i < importCity.length; i++) {
									   if(importCity[i].equals(zongHezhiDate.CityName))
									   importlist.add(zongHezhiDate);
								   }
								}
							   if(importlist.size()>0){
								   adapter = new ZhzsAdapter(getActivity(),importlist);
									zonghezhishu_sort_listview.setAdapter(adapter);   
							   }else{ 
							       if (adapter != null)
							           adapter.notifyDataSetChanged();
								   Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
							   }
						
							break;
						case 1:
							adapter1 = new ZhzsAdapter(getActivity(),airStationDatelist);
							zonghezhishu_sort_listview.setAdapter(adapter1);
							break;
						}
					} else {
						// The service returned an empty table, so only the adapter for the current
						// scope is refreshed.
						switch (flagTzfw) {
						case 0:
							if (adapter != null)
								adapter.notifyDataSetChanged();    
							break;
						case 1:
							if (adapter1 != null)
								adapter1.notifyDataSetChanged();
							break;
						}
						if(getActivity()!=null){
							Toast.makeText(getActivity(), "查无数据",Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if(getActivity()!=null){
						Toast.makeText(getActivity(), "soap解析出错", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}

	};
	List<ZongHezhiDate> airStationDatelist = new ArrayList<ZongHezhiDate>();
	List<ZongHezhiDate> importlist = new ArrayList<ZongHezhiDate>();
	private View v;
	/**
	 * Matched by exact string equality against ZongHezhiDate.CityName when flagTzfw is 0.
	 */
	private String[] importCity = new String[]{ "保定", "邢台", "沈阳", "乌鲁木齐","衡水", "郑州", "哈尔滨", "邯郸", "石家庄", "唐山", "济南","廊坊", "武汉", "沧州", "天津", "徐州", "秦皇岛", "太原","长春", "北京", "成都", "银川", "宿迁", "西安", "呼和浩特","长沙","青岛", "重庆", "常州", "淮安", "连云港", "南京","兰州","大连","苏州","无锡", "南通", "合肥", "西宁","承德","扬州","泰州","盐城","南宁","上海","镇江","嘉兴", "杭州", "湖州","江门","宁波","广州","珠海","金华","绍兴","肇庆","中山","佛山","衢州","南昌","东莞","贵阳","温州","台州","深圳","丽水","张家口","福州","惠州","舟山","昆明","厦门","海口","拉萨"};
	private Dialog dialog;
	private TextView title;
	private ListView listview;
	private View timeButton;
	private ImageView radioButton;
	private DatePicker calendarPickerView;
	/**
	 * Last date confirmed in the picker, reused to preset it; -1 until the first confirm. cmonth
	 * is zero-based, as DatePicker returns it.
	 */
	private int cyear = -1, cmonth = -1, cday = -1;
	private RelativeLayout calendarLayout;
	private Button enter;
	private boolean isInit;
	/**
	 * Holds the form yyyy-MM-ddT00:00:00; it is sent as YMD only while isSelectTime is true.
	 */
	private String dateSelectStr;
	private Date dateSelect;
	private boolean isSelectTime;

   @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // entries 0 and 1 are year entries, so the current month sits at index month + 2
        monthValue = Calendar.getInstance().get(Calendar.MONTH) + 2; 
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_zonghezhishu_list, null);
		((SortCityAcyivity) getActivity()).zonghezhishu = this;
		String[] tmp = new String[] { "2015年", "全年", "1月份", "2月份", "3月份", "4月份",
				"5月份", "6月份", "7月份", "8月份", "9月份", "10月份", "11月份", "12月份"};
		// Holds last year, the whole year, then the months of this year up to the current one. For
		// example, when Calendar.MONTH is 4 the length is 7, and the last entry is 5月份.
		month = new String[Calendar.getInstance().get(Calendar.MONTH) + 3]; 
		month[0] = (Calendar.getInstance().get(Calendar.YEAR) - 1) + "年";
		month[1] = "全年";
		for (int i = 2; i < month.length; i++) {
			// tmp and month share indices from 2 on, so month[i] is the month whose number is i -
			// 1.
			month[i] = tmp[i];
		}
		initView();
		return v;
	}

	private void initView() {
		zonghezhishu_sort_listview = (ListView) v
				.findViewById(R.id.zonghezhishu_sort_listview);
		monthspinner = (TextView) v.findViewById(R.id.monthspinner);
		sortspinner = (TextView) v.findViewById(R.id.paixuspinner);
		tjfwspinner = (TextView) v.findViewById(R.id.tongjifanwei);
		monthspinner.setOnClickListener(this);
		sortspinner.setOnClickListener(this);
		tjfwspinner.setOnClickListener(this);
		tjfwspinner.setText(tjfw[flagTzfw]);
		sortspinner.setText(sort[sortValue]);
		// After a date was chosen, the label shows the first 10 characters, which drops the
		// T00:00:00 suffix.
		monthspinner.setText(monthValue < 0 ? dateSelectStr.substring(0, 10) : month[monthValue]);
	}

	private ProgressDialogView dialogView;
    private int monthTemp;
    private int sortValueTemp;
    private int flagTzfwTemp;
	/**
	 * Chooses the request from the current selections. A confirmed date calls GetCityAirRankDay,
	 * an index of 2 or more calls GetCityAirRankMonth, and index 0 or 1 calls GetCityAirRankYear.
	 * Every branch sends the order flag, and every result goes to the handler as message 1.
	 */
	private void loadData() {
		// An existing progress dialog is reused, so repeated selections do not stack dialogs; the
		// handler dismisses it and nulls it.
		if (dialogView == null ) {
			dialogView = new ProgressDialogView(getActivity());
			dialogView.show();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Webservicecanshu> list = new ArrayList<Webservicecanshu>();
					// The date check comes first because monthValue is -1 in that mode and would
					// otherwise fall into the month branch.
					if (isSelectTime) {
						Webservicecanshu wc1 = new Webservicecanshu();
						wc1.canshuming = "YMD";
						wc1.value = dateSelectStr;
						list.add(wc1);
						Webservicecanshu wc3 = new Webservicecanshu();
						wc3.canshuming = "order";
						// the service's order flag is the inverse of the selected list index
						wc3.value = (sortValue ^ 1) + "";
						list.add(wc3);
						SoapObject result = AndroidWebService.GetWebServiceData(
								"http://tempuri.org/", "GetCityAirRankDay",
								Commons.URL_RELEASE1, list);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					} else if (monthValue != 0 && monthValue != 1) {
						Webservicecanshu wc1 = new Webservicecanshu();
						wc1.canshuming = "month";
						// Turns the list index into a month number: index 4 (3月份) sends month 3.
						wc1.value = (monthValue - 1) + "";
						list.add(wc1);
						Webservicecanshu wc2 = new Webservicecanshu();
						wc2.canshuming = "order";
						wc2.value = (sortValue ^ 1) + "";
						list.add(wc2);
						System.out.println("参数值" + (monthValue - 1) + "=="
								+ sortValue);
						SoapObject result = AndroidWebService.GetWebServiceData(
								"http://tempuri.org/", "GetCityAirRankMonth",
								Commons.URL_RELEASE1, list);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						Webservicecanshu wc2 = new Webservicecanshu();
						wc2.canshuming = "order";
						wc2.value = (sortValue ^ 1) + "";
						list.add(wc2);
						Webservicecanshu wc1 = new Webservicecanshu();
						wc1.canshuming = "Year";
						int yearTemp = Calendar.getInstance().get(Calendar.YEAR);
						// Index 1 (全年) asks for the current year; index 0 asks for the previous
						// year.
						if (monthValue == 1) {
							wc1.value = String.valueOf(yearTemp);
						} else {
							wc1.value = String.valueOf(yearTemp - 1);
						}
						list.add(wc1);
						SoapObject result = AndroidWebService.GetWebServiceData(
								"http://tempuri.org/", "GetCityAirRankYear",
								Commons.URL_RELEASE1, list);
						System.out.println("全年参数值" + monthValue + "=="
								+ sortValue);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					}
			}
		}).start();

	}
	/**
	 * Builds a new dialog on each click and resets it to list mode, with the time button and
	 * calendar hidden, before the selector-specific setup. The id is the clicked selector's view
	 * id.
	 */
	private void showDialog(int id) {
		View v = LayoutInflater.from(getActivity()).inflate( R.layout.dialog_listview, null);
		title = (TextView) v.findViewById(R.id.head_title);
		listview = (ListView) v.findViewById(R.id.dialog_listview);
		timeButton = v.findViewById(R.id.dialog_time);
		radioButton = (ImageView) v.findViewById(R.id.radioButton1);
		calendarPickerView = (DatePicker) v.findViewById(R.id.calendar_view);
		calendarLayout = (RelativeLayout) v.findViewById(R.id.calendar_layout);
		enter = (Button) v.findViewById(R.id.enter);
		dialog = DialogUtil.createDialog(getActivity(), null, v);
		dialog.show();
		timeButton.setVisibility(View.GONE);
		calendarLayout.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);  
		switch (id) { 
		case R.id.monthspinner:
			title.setText("统计时间范围");
			// The dialog's radio marks the specific-date option as active when a date is in use.
			if (isSelectTime) {
				radioButton.setSelected(true);
			}else {
				radioButton.setSelected(false);
			}
			timeButton.setVisibility(View.VISIBLE);
			// 获取时间点数据
			timeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					datePickInit();
					title.setText("指定具体日期");
					listview.setVisibility(View.GONE); 
					timeButton.setVisibility(View.GONE);
					// 设置日历可见
					calendarLayout.setVisibility(View.VISIBLE);
				}
			});
			// Only reachable after the time button has shown the calendar.
			enter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSelectTime = true;
					StringBuilder sb = new StringBuilder();
					cyear = calendarPickerView.getYear();
					sb.append(cyear).append("-");
					cmonth = calendarPickerView.getMonth();
					// Zero-pads month and day. For example, getMonth() 2 and day 7 give -03-07.
					if (cmonth + 1 > 9) {
						sb.append(cmonth + 1);
					} else {
						sb.append("0").append(cmonth + 1);
					}
					sb.append("-");
					cday = calendarPickerView.getDayOfMonth();
					if (cday > 9) {
						sb.append(cday);
					} else {
						sb.append("0").append(cday);
					}
					// -1 switches loadData to the date request, and initView to showing the date
					// label.
					monthValue = -1;
					monthspinner.setText(sb.toString());
					// The label keeps the plain date; only the value sent to the service carries
					// the time part.
					sb.append("T00:00:00");
					dateSelectStr = sb.toString();
					dialog.dismiss();
					loadData();
				}
			});
			
			// Passing monthValue preselects the current period; while a date is in use it is -1,
			// so no row is marked.
			listview.setAdapter(new MyAdapter(getActivity(), month, monthValue));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ImageView radioButton = (ImageView) view
							.findViewById(R.id.radioButton1);
					// Picking a list row leaves date mode, so loadData uses monthValue again.
					isSelectTime = false;
					radioButton.setSelected(true);
					monthValue = position;
					monthTemp=monthValue;
					monthspinner.setText(month[monthValue]);
					dialog.dismiss();
					loadData();
				}
			});
			break;
		case R.id.tongjifanwei:
			title.setText("统计城市范围");
			listview.setAdapter(new MyAdapter(getActivity(), tjfw, flagTzfw));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ImageView radioButton = (ImageView) view
							.findViewById(R.id.radioButton1);
					radioButton.setSelected(true);
					flagTzfw = position;
					flagTzfwTemp=flagTzfw;
					tjfwspinner.setText(tjfw[flagTzfw]);
					dialog.dismiss();
					loadData();
				}
			});
			break;
		case R.id.paixuspinner:
			title.setText("排序方式");
			listview.setAdapter(new MyAdapter(getActivity(), sort, sortValue));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ImageView radioButton = (ImageView) view
							.findViewById(R.id.radioButton1);
					radioButton.setSelected(true);
					sortValue = position;
					sortValueTemp=sortValue;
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
	@Override
	public void onClick(View v) {
		showDialog(v.getId());
	}

	/**
	 * Backs every selector dialog, showing one text row per string and a radio image selected only
	 * at the index given at construction.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private String[] strings;
		private int select;
		private int gray;
		private int black;

		public MyAdapter(Context context, String[] strings, int select) {
			this.context = context;
			this.strings = strings;
			this.select = select;
		}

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
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and reused through the ViewHolder stored as the view tag.
			if (convertview == null) {
				viewHolder = new ViewHolder();
				convertview = LayoutInflater.from(context).inflate(
						R.layout.spinnertextview1, null);
				viewHolder.tvcityname = (TextView) convertview
						.findViewById(R.id.spinnerTextview);
				viewHolder.radioButton = (ImageView) convertview
						.findViewById(R.id.radioButton1);
				convertview.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertview.getTag();
			}
			viewHolder.tvcityname.setText(strings[position]);
			viewHolder.tvcityname.setTextColor(Color.BLACK);
			// Set on every bind because reused rows may still carry a previous selection.
			if (position == select) { 
				viewHolder.radioButton.setSelected(true);
			} else {
				viewHolder.radioButton.setSelected(false);
			}
			return convertview;
		}

		public class ViewHolder {
			public ImageView radioButton;
			public TextView tvcityname;
		}
	}

	@Override
	public void setDate(boolean qiangzhi) {
		loadData();
	}
	/**
	 * Presets the picker to the last confirmed date, or to yesterday, computed as now minus one
	 * day in milliseconds.
	 */
	private void datePickInit() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
		if (cyear != -1 && cmonth != -1 && cday != -1) {
			calendarPickerView.init(cyear, cmonth, cday, null);
		} else {
			calendarPickerView.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), 
					calendar.get(Calendar.DATE), null);
		}
	}
	
}
