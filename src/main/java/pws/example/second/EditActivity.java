/*
 * Loads one stored entry by the row id passed as the "keyid" extra, lets the user reveal and
 * regenerate its password, and writes the entry back through PWAdapter. onCreate fills the site,
 * user and password fields from the row's cursor. The renew button regenerates only while the
 * password is shown, running checkInput, which calls setPw when the length and criteria pass. Back
 * and up both update the row with a fresh timestamp, while the delete action removes the row and
 * finishes without saving. setPw uses the same reserved-position scheme as CreateActivity.
 */
package pws.example.second;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import pws.example.second.data.PWAdapter;
import pws.example.second.passwordgenerator.R;

public class EditActivity extends AppCompatActivity {
	
	DateFormat df;
	Date date;
	String timeStamp;
	EditText website, username, passwordHold;
	private Random r;
	private CheckBox upper, lower, number;
	private EditText special, limit;
	PWAdapter pwAdapter;
	Cursor c;
	/**
	 * Records whether the password field currently shows plain text; show toggles it and the renew
	 * button checks it.
	 */
	boolean show = false;
	int rowId;
	private final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		
		website = findViewById(R.id.siteName);
		username = findViewById(R.id.username);
		passwordHold = findViewById(R.id.pw);
		
		// getExtras() must return a bundle holding a "keyid" int, as ListActivity supplies; with
		// no extras, the chained call throws.
		rowId = getIntent().getExtras().getInt("keyid");
		pwAdapter = new PWAdapter(this);
		c = pwAdapter.queryAll(rowId);
		// Columns 1 to 3 are read as site, user name and password. If the cursor held several
		// rows, the last row's values would remain in the fields. The cursor is closed right
		// after, because the fields now hold the data.
		if(c.moveToFirst()){
		do{	
			website.setText(c.getString(1));
			username.setText(c.getString(2));
			passwordHold.setText(c.getString(3));
		}while(c.moveToNext());
		}
		c.close();
		
		Dialog dial = new Dialog(context);
		dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		limit = findViewById(R.id.charLimit);
		
		ImageButton renew = findViewById(R.id.renew);
		
		renew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Regeneration is refused while the field is masked, so the password is only
				// replaced while its current value is visible.
				if(show){
				checkInput();
				}
				else{
					toast("Show password before renewing.");
				}
			}
		});

		
	}
	/**
	 * Applies the same rules as CreateActivity.checkInput (length 8 to 150, at least one criterion
	 * and no more than the length), but sets the password itself and catches the
	 * NumberFormatException from out-of-range numbers here. Only the too-many-criteria case also
	 * clears the password field, which is then what gets stored if the user leaves.
	 */
	private void checkInput(){
		int checkedAmount = getCheckedAmount();
		
		try{ 
		if(!TextUtils.isEmpty(limit.getText()) && (Integer.parseInt(limit.getText().toString()) > 0)){
		   if(checkedAmount > Integer.valueOf(limit.getText().toString())) {
			   Toast toast = Toast.makeText(getApplicationContext(), "Please Select Less Criteria.", Toast.LENGTH_SHORT);
			   toast.show();
			   passwordHold.setText(null);
		   }
		   else if (checkedAmount == 0){
			   Toast toast = Toast.makeText(getApplicationContext(), "Please Select More Criteria.", Toast.LENGTH_SHORT);
			   toast.show();
		   }
			else if(Integer.parseInt(limit.getText().toString()) < 8){
			   Toast toast = Toast.makeText(getApplicationContext(), "Longer Password Recommended.", Toast.LENGTH_SHORT);
			   toast.show();
		   }
		   	else if(Integer.parseInt(limit.getText().toString()) > 150){
		   		Toast toast = Toast.makeText(getApplicationContext(), "The number you entered is too large.", Toast.LENGTH_SHORT);
		   		toast.show();
		   	}
		   else
			   passwordHold.setText(setPw());
		}
		else if(checkedAmount == 0){
			Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Character Limit And Select More Criteria.", Toast.LENGTH_LONG);
			toast.show();
		}
		else{
			Toast toast = Toast.makeText(getApplicationContext(), "Please Enter A Proper Character Limit.", Toast.LENGTH_SHORT);
			toast.show();
		}
		}
		catch(NumberFormatException e){
			Toast toast = Toast.makeText(getApplicationContext(), "The number you entered is too large.", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pwAdapter.close();
	}
	
	private void toast(String toast){
		Toast saved = Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT);
		saved.show();
	}
	
	@Override
	public void onBackPressed() {
		// Unlike CreateActivity, the row is always updated, even when the password field is empty,
		// and its timestamp is refreshed on every exit.
		super.onBackPressed();
		date = Calendar.getInstance().getTime(); 
		df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		timeStamp = df.format(date);
		pwAdapter.updateDetail(rowId, website.getText().toString(), username.getText().toString(), passwordHold.getText().toString() ,timeStamp);
		toast("Saved.");
	}
	
	/**
	 * The view argument is not used; the button is found by id so its icon can swap between the
	 * visibility and visibility-off images. A null transformation shows plain text, and
	 * PasswordTransformationMethod masks it again.
	 */
	public void show(View v){
		ImageButton btn = findViewById(R.id.show);
		if(!show){
			passwordHold.setTransformationMethod(null);
			show = true;
			btn.setImageResource(R.drawable.ic_visibility_off);
		}
		else{
			passwordHold.setTransformationMethod(new PasswordTransformationMethod());
			show = false;
			btn.setImageResource(R.drawable.ic_visibility);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case android.R.id.home:
	        date = Calendar.getInstance().getTime(); 
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			timeStamp = df.format(date);
			// Same update as onBackPressed, but without the Saved toast, before navigating to the
			// parent activity.
			pwAdapter.updateDetail(rowId, website.getText().toString(), username.getText().toString(), passwordHold.getText().toString() ,timeStamp);
			NavUtils.navigateUpFromSameTask(this);
	        return true;
	        
	    case R.id.action_delete:
	    	// The row is deleted and the activity finished directly, so neither save path runs and
	    	// the deleted row is not written back.
	    	pwAdapter.deleteOneRecord(rowId);
	    	EditActivity.this.finish();
	    	return true;
	    	
	   default:
	       return super.onOptionsItemSelected(item);
	    }
	}
/**
 * Counts chosen classes as CreateActivity does: the three check boxes plus a special field with
 * non-whitespace text, giving 0 to 4.
 */
private int getCheckedAmount(){
		
		int checkedAmount = 0;
		upper = findViewById(R.id.upperCheck);
		lower = findViewById(R.id.lowerCheck);
		number = findViewById(R.id.numberCheck);
		special = findViewById(R.id.specialEdit);
		
		if(upper.isChecked())
			checkedAmount = checkedAmount + 1;
		if(lower.isChecked())
			checkedAmount = checkedAmount + 1;
		if(number.isChecked())
			checkedAmount = checkedAmount + 1;
		if(!TextUtils.isEmpty(special.getText().toString().replaceAll("\\s+","")))
			checkedAmount = checkedAmount + 1;
	return checkedAmount;
	}
	
	private String setPw(){
		
		upper = findViewById(R.id.upperCheck);
		lower = findViewById(R.id.lowerCheck);
		number = findViewById(R.id.numberCheck);
		special = findViewById(R.id.specialEdit);
		limit = findViewById(R.id.charLimit);
		StringBuilder pw = new StringBuilder();
		int limitConvert = Integer.parseInt(limit.getText().toString());
		String specialConvert = special.getText().toString().replaceAll("\\s+","");

		//randomize a position for each type character
		int numbPos, lowerPos, upperPos, specialPos;
		r = new SecureRandom();
		// One distinct index per chosen class, redrawn on collision. -1 marks an unchosen class
		// and never matches a loop index.
		if(upper.isChecked())
			upperPos = r.nextInt(limitConvert);
		else
			upperPos = -1;
		if(lower.isChecked()){
		do{
			lowerPos = r.nextInt(limitConvert);
		}while(lowerPos == upperPos);
		}
		else
			lowerPos = -1;
		if(number.isChecked()){
		do{
			numbPos = r.nextInt(limitConvert);
		}while(numbPos == upperPos || numbPos == lowerPos);
		}
		else
			numbPos = -1;
		if(!TextUtils.isEmpty(specialConvert)){
		do{
			specialPos = r.nextInt(limitConvert);
		}while(specialPos == upperPos || specialPos == lowerPos || specialPos == numbPos);
		}
		else
			specialPos = -1;
		
		for(int i = 0 ; i < limitConvert ; i++ )
		{	
		// checking if i == position of each character 
		// if not, generate random between the range of each type
		if(i == upperPos)
			pw.append(getUpper());
		else if(i == lowerPos)
			pw.append(getLower());
		else if(i == numbPos)
			pw.append(getNumber());
		else if(i == specialPos)
			pw.append(getSpecial(specialConvert));
		else
		{
			// A disabled class is retried at the same index through i--, so the result length
			// equals the entered limit.
			int val = r.nextInt(4);
			switch(val)
			{
				case 0: 
					if(upper.isChecked())
					{	pw.append(getUpper());
				}
						else
							i--;
						break;
				case 1:
					if(lower.isChecked())
					{
						pw.append(getLower());
				}
						else
							i--;
						break;
				case 2:
					if(number.isChecked())
					{
						pw.append(getNumber());
				}
						else
							i--;
						break;
				case 3:
					if(!TextUtils.isEmpty(specialConvert))
					{
						pw.append(getSpecial(specialConvert));	
				}
						else
							i--;
						break;
				default: 	pw.append('@');
			}	// end switch
		} // end else
}
		Log.v("pw length", "" + pw.toString().length());
		return pw.toString();
}
	/**
	 * ASCII offsets: 97 gives 'a' to 'z', 65 gives 'A' to 'Z', and 48 gives '0' to '9'.
	 */
	private char getLower(){
		r = new SecureRandom();
		return (char)(r.nextInt(26)+97);
	}
	private char getUpper(){
		r = new SecureRandom();
		return (char)(r.nextInt(26) + 65);
	}
	private char getNumber(){
		r = new SecureRandom();
		return (char)(r.nextInt(10) + 48);
	}
	private char getSpecial(String specialChars){
		
		// Whitespace is stripped again, so spaces in the field are never picked; setPw only calls
		// this with a non-empty string.
		char[] cha= specialChars.replaceAll("\\s+","").toCharArray();
		r = new SecureRandom();
		return cha[r.nextInt(cha.length)];
	}
}
