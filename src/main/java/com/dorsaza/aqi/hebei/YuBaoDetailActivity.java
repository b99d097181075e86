/*
 * Displays one air-quality forecast record, passed as a serialized YuBao under the "data" extra.
 * It shows the AQI range, the AQI level, the primary pollutant and the forecast date. A confirm
 * button closes the screen. When the extra is absent, every text view keeps its layout default.
 */
package com.dorsaza.aqi.hebei;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorsaza.aqi.shijiazhuang.R;
import com.dorsaza.entity.YuBao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class YuBaoDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// The extra is only read here; the views it fills are looked up after setContentView
		// below.
		YuBao data=(YuBao) intent.getSerializableExtra("data");
		
		setContentView(R.layout.activity_yubao);
		
		TextView tv_fanwei=(TextView) findViewById(R.id.activity_yubao_fanwei);
		TextView tv_dengji=(TextView) findViewById(R.id.activity_yubao_dengji);
		TextView tv_pri_pol=(TextView) findViewById(R.id.activity_yubao_wrw);
		TextView tv_time=(TextView) findViewById(R.id.activity_yubao_time);
		
		if(data!=null){
			// The minimum and maximum are joined with a dash; for example, a minimum of 50 and a
			// maximum of 100 display as "AQI范围：50-100".
			tv_fanwei.setText("AQI范围："+data.getAqiMin()+"-"+data.getAqiMax() );
			tv_dengji.setText("AQI等级："+data.getAqiLevel());
			tv_pri_pol.setText("首要污染物："+data.getPrimaryPol());
			
			// The record's compact eight-digit date is parsed and shown again with dashes between
			// year, month and day.
			SimpleDateFormat input = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);  
	        //实例化输出的SimpleDateFormat，指定格式为yyyy-MM-dd  
	        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);  
	        // Any exception from parsing, including a null date string, is swallowed, so the date
	        // label keeps its layout text while the other fields are still shown.
	        try {  
	            //解析输入日期  
	            Date date = input.parse(data.getDataDate());  
	            
	            //格式化输出日期  
	            String newdate = output.format(date);        
	      
	            tv_time.setText("预报日期："+newdate);
	        } catch (Exception e) {     
	        }  

			
		}
		
		// The confirm button is wired whether or not data was present, so the screen can always be
		// closed.
		findViewById(R.id.miaohu_btn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				YuBaoDetailActivity.this.finish();
			}
		});
	}
	
	
}
