/*
 * Fetches a list of names from a server, shows them in a popup list with local labels, and on a
 * tap opens HollyuStarBell for the chosen entry before closing the popup. onCreate starts a
 * PopupNameList task. Its background step posts to the name-list endpoint and parses the "data"
 * array into starList and the parallel namelist array, and onPostExecute hands both to
 * HallyuAdapter. The adapter picks each row's label from the raw server name and gives every row a
 * click listener that picks the intent extras by that same name. mTitle, HallyuList and page are
 * written by the listener just before each intent is built.
 */
package com.beldefen.we.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldefen.we.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupList_Hallyustar extends BaseActivity {

	private ListView mHallyList;
	private HallyuAdapter adapter;
	
	/**
	 * Filled by the background task, then passed by reference to the adapter, which takes its row
	 * count and getItem results from it.
	 */
	private ArrayList<HallyuStar> starList;
	
	private String ListTitle;
	private String Name;
	private String Caname;
	private String mTitle;
	/**
	 * HallyuList and page are written only inside the row click listener and are sent straight on
	 * as the "list" and "page" extras.
	 */
	private String HallyuList;
	private int page;
	
	/**
	 * Raw server names, index-aligned with starList. The field stays null until doInBackground
	 * reaches the parsing step.
	 */
	private String[] namelist;
	
	private LinearLayout ToName;
	private TextView HollyuTitle;
	
	/**
	 * Created in onCreate and read again in onDestroy, which dereferences it and its dialog
	 * without a null check.
	 */
	private PopupNameList popupNameList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.popup_tohallyu);
		
		mHallyList = findViewById(R.id.hally_listview);
		
		starList = new ArrayList<HallyuStar>();
		popupNameList = new PopupNameList();
		// The base address comes from the "server" preference, or the built-in default when it is
		// unset, and the path is appended as is. A stored value ending in "/" therefore yields a
		// double slash.
		popupNameList.execute(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("server", "http://203.0.113.63:8008") + "/Item/Korcanamelist.asp");
		
	}

	@Override
	protected void onDestroy() {
		// A fetch that outlives the popup (on rotation, say) is cancelled with its dialog, so that it
		// never touches a destroyed popup; the new popup runs its own fetch.
		popupNameList.cancel(true);
		// dialog is assigned in onPreExecute, which execute() runs on the calling thread before
		// returning, so it is already set by the time onDestroy can run.
		popupNameList.dialog.dismiss();
		super.onDestroy();
	}

	
	private class PopupNameList extends AsyncTask<String, Void, Boolean>{
		
		/**
		 * A new dialog is built on each run of onPreExecute.
		 */
		ProgressDialog dialog;
		 @Override
		protected void onPreExecute() {
			 super.onPreExecute();
			 dialog = new ProgressDialog(PopupList_Hallyustar.this);
			 dialog.setMessage("正在转换中，请耐心等待");
			 dialog.show();
			 // The dialog cannot be dismissed by the user. It stays up until onPostExecute cancels
			 // it, or onDestroy dismisses it.
			 dialog.setCancelable(false);
		 }
		 
	@Override
	protected Boolean doInBackground(String... params) {
		// This runs off the UI thread. It fills starList and namelist, which onPostExecute then
		// reads on the UI thread.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// Only the first URL argument is used, and the POST is sent with no body.
			HttpPost httppost = new HttpPost(params[0]);
			HttpResponse response = httpclient.execute(httppost);

            // 请求和响应都成功了
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
				// The whole body is read into one string and logged at error level before it is
				// parsed.
				String reply = EntityUtils.toString(entity);
				Log.e("response", "" + reply);
				// The reply must be a JSON object holding a "data" array. A missing key or
				// malformed text throws JSONException, which is caught below, and the method
				// returns false.
				JSONObject jsonReply = new JSONObject(reply);
				JSONArray data = jsonReply.getJSONArray("data");
				// namelist is sized to the server array and filled in step with starList, so
				// index i refers to the same entry in both. The adapter takes its count from
				// starList and its labels from namelist, so the two must stay the same length.
				namelist = new String[data.length()];
				for (int i = 0; i < data.length(); i++) {
					JSONObject object = data.getJSONObject(i);
					HallyuStar hallystar = new HallyuStar();
					hallystar.setCa_name(object.getString("ca_name"));
					starList.add(hallystar);
					// Caname is overwritten on each pass, so after the loop it holds only the last
					// name. The same "ca_name" value is read a second time for namelist.
					Caname = object.getString("ca_name");
					namelist[i] = Caname;			
				}
				return true;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit path, including the successful return true, so the client is
			// never reused.
			httpclient.getConnectionManager().shutdown();
		}
		return false;
	}
	
	 @Override
	protected void onPostExecute(Boolean result) {
		 // The dialog is closed whether the fetch succeeded or not.
		 dialog.cancel();
		// The adapter is built only after the background loop has finished. This means getCount
		// sees the final size of starList.
		adapter = new HallyuAdapter(PopupList_Hallyustar.this, starList, namelist);
		mHallyList.setAdapter(adapter);
	
	}
	
  }
	
	/**
	 * Wraps the item list for count and getItem, and the parallel name array for labels and click
	 * routing. Both are held by reference, not copied.
	 */
	public class HallyuAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<HallyuStar> mItems;
	private LayoutInflater mInflater;
	
	private String[] name;
	
	
	public HallyuAdapter(Context context, ArrayList<HallyuStar> items, String[] namelist){
		this.mContext = context;
		this.mItems = items;
		this.name = namelist;		
	}
	
	@Override
	public int getCount() {
		// The count comes from mItems, so name must hold at least this many entries or getView
		// indexes past its end.
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are only stable while the list is not rebuilt.
		return position;
	}

	
	/**
	 * Caches the row's TextView in the view's tag so a recycled row skips findViewById.
	 */
	class ViewHolder{
		 public TextView ToHallyu;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater is looked up again on each call from the context passed to the constructor.
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = convertView;
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the layout_* attributes on the row's root are not
			// applied against the ListView.
			v = mInflater.inflate(R.layout.hallyu_name, null);
			holder.ToHallyu = v.findViewById(R.id.hally_textview);
			v.setTag(holder);
		}else{
			// A recycled row keeps its old text until the branch below overwrites it. The final
			// else clears it so an unmatched name never shows a previous row's label.
			holder = (ViewHolder)v.getTag();
		}
		
		// Labels are chosen by exact, case-sensitive String.equals on the server name. A server
		// spelling that differs in any character matches no branch, and its row shows no label.
		if (name[position].equals("전체")) {
			ListTitle = getResources().getString(R.string.popup_all);
			holder.ToHallyu.setText(ListTitle);
		}else if (name[position].equals("김수현")) {
			ListTitle = getResources().getString(R.string.popup_kim);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("이민호")){
			ListTitle =  getResources().getString(R.string.popup_lee);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("박해진")){
			ListTitle =  getResources().getString(R.string.popup_park);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("이종석")){
			ListTitle =  getResources().getString(R.string.popup_ljs);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("박신혜")){
			ListTitle =  getResources().getString(R.string.popup_psh);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("수지")){
			ListTitle =  getResources().getString(R.string.popup_sj);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("EXO")){
			ListTitle =  getResources().getString(R.string.popup_exo);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("빅뱅")){
			ListTitle =  getResources().getString(R.string.popup_big);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("슈퍼주니어")){
			ListTitle =  getResources().getString(R.string.popup_super);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("CN blue")){
			ListTitle =  getResources().getString(R.string.popup_cn);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("소녀시대")){
			ListTitle =  getResources().getString(R.string.popup_girls);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("F(X)")){
			ListTitle =  getResources().getString(R.string.popup_fx);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("런닝맨")){
			ListTitle =  getResources().getString(R.string.popup_runing);
			holder.ToHallyu.setText(ListTitle);
		}else if(name[position].equals("태양의후예")){
			ListTitle =  getResources().getString(R.string.popup_sun);
			holder.ToHallyu.setText(ListTitle);
		}else{
			holder.ToHallyu.setText("");
		}
        
		HollyuTitle = findViewById(R.id.hally_title);
        // A new listener is set on each getView call and replaces the one left by the row's
        // previous position. Because it captures the final position, a recycled row always routes
        // by the entry it now shows.
        ToName = v.findViewById(R.id.toName);
        ToName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("ssh", "pos1 = " + name[position]);
				Log.e("ssh", "name = " + Name);
				// Each branch takes its title from the same string resource the row label used,
				// sets a fixed list code and page 1, then starts HollyuStarBell. For example, a
				// row named "런닝맨" sends list "13", the popup_runing title and page 1. A name with
				// no branch does nothing on tap.
				if (name[position].equals("전체")) {
					mTitle = getResources().getString(R.string.popup_all);
					HallyuList = "";
					page = 1;
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					// finish() follows startActivity, so the popup closes and Back from the new
					// screen does not return to it.
					finish();
					
				}else if (name[position].equals("김수현")) {
					mTitle = getResources().getString(R.string.popup_kim);
				    // Unlike the "all" branch, which sends an empty list code, each named entry
				    // sends its own numeric code as a string.
				    HallyuList = "2";
				    page = 1;
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
					
				}else if (name[position].equals("런닝맨")) {
					mTitle = getResources().getString(R.string.popup_runing);
					page = 1;
					HallyuList = "13";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
					
				}else if (name[position].equals("박신혜")) {
					mTitle = getResources().getString(R.string.popup_psh);
					page = 1;
					HallyuList = "5";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
				}else if (name[position].equals("박해진")) {
					mTitle = getResources().getString(R.string.popup_park);
					page = 1;
					HallyuList = "3";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
				}else if (name[position].equals("빅뱅")) {
					mTitle = getResources().getString(R.string.popup_big);
					page = 1;
					HallyuList = "8";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
				}else if (name[position].equals("소녀시대")) {
					mTitle = getResources().getString(R.string.popup_girls);
					page = 1;
					HallyuList = "11";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
				}else if (name[position].equals("수지")) {
					mTitle = getResources().getString(R.string.popup_sj);
					page = 1;
					HallyuList = "6";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
				}else if (name[position].equals("이민호")) {
					mTitle = getResources().getString(R.string.popup_lee);
					page = 1;
					HallyuList = "1";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
					
				}else if (name[position].equals("이종석")) {
					mTitle = getResources().getString(R.string.popup_ljs);
					page = 1;
					HallyuList = "4";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
					
				}else if (name[position].equals("EXO")) {
					mTitle = getResources().getString(R.string.popup_exo);
					page = 1;
					HallyuList = "7";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
					
				}else if (name[position].equals("CN blue")) {
					mTitle = getResources().getString(R.string.popup_cn);
					page = 1;
					HallyuList = "10";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
					
				}else if (name[position].equals("CN Blue")) {
					mTitle = getResources().getString(R.string.popup_cn);
					page = 1;
					HallyuList = "10";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
				}else if (name[position].equals("슈퍼주니어")) {
					mTitle = getResources().getString(R.string.popup_super);
					page = 1;
					HallyuList = "9";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
					
				}else if (name[position].equals("F(X)")) {
					mTitle = getResources().getString(R.string.popup_fx);
					page = 1;
					HallyuList = "12";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
					
				}else if (name[position].equals("태양의후예")) {
					mTitle = getResources().getString(R.string.popup_sun);
					page = 1;
					HallyuList = "14";
					Intent intentList = new Intent(getApplicationContext(), HollyuStarBell.class);
					intentList.putExtra("list", HallyuList);
					intentList.putExtra("title", mTitle);
					intentList.putExtra("page", page);
					startActivity(intentList);
					finish();
					
				}
				
			}
		});
		return v;

	}
	
  }
	
}
