/*
 * Lists stored entries by site name and opens EditActivity for a tapped entry, or CreateActivity
 * from the floating button. The cursor from queryName backs the list for the activity's lifetime.
 * It is requeried in onResume so entries added, edited or deleted elsewhere appear on return, and
 * it is closed together with the adapter in onDestroy.
 */
package pws.example.second;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import pws.example.second.data.PWAdapter;
import pws.example.second.data.PWOpenHelper;
import pws.example.second.passwordgenerator.R;

public class ListActivity extends AppCompatActivity{

	PWAdapter adapter_ob;
	PWOpenHelper helper_ob;

	Cursor cursor;
	ListView pwList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		pwList = findViewById(R.id.lvName);
		adapter_ob = new PWAdapter(this);
		String[] from = { "SITENAME" };
		int[] to = { R.id.siteName };
		cursor = adapter_ob.queryName(); 
		// SimpleCursorAdapter binds the SITENAME column to siteName in each row_main item. It
		// needs the cursor to include an _id column, which the click handler also reads.
		SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(this,
															R.layout.row_main, cursor, from, to );
		
		pwList.setAdapter(cursorAdapter);
		pwList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		@Override
			public void onItemClick(AdapterView parent, View view, 
					int position, long id){
				Bundle passdata = new Bundle();
				Cursor listCursor = (Cursor) parent.getItemAtPosition(position);
				// The row id goes to EditActivity under "keyid", the key its onCreate reads.
				int nameId = listCursor.getInt(listCursor.getColumnIndex("_id"));
				passdata.putInt("keyid", nameId);
				Intent passIntent = new Intent(ListActivity.this,EditActivity.class);
				passIntent.putExtras(passdata);
				startActivity(passIntent);
				}	
		});
   FloatingActionButton fab = findViewById(R.id.fab);
	fab.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent createIntent = new Intent(ListActivity.this,CreateActivity.class);
			startActivity(createIntent);
		}
	});
	}
	@Override
	public void onResume(){
		super.onResume();
		cursor.requery();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		cursor.close();
		adapter_ob.close();
	}
}
