/*
 * Builds a random password from the chosen character classes and stores it, with a site name, user
 * name and timestamp, through PWAdapter. The generate button runs checkInput, which reads the
 * criteria count from getCheckedAmount and checks the length field. Only when those pass does it
 * call setPw to fill the password field. setPw reserves one distinct position for each chosen
 * class, then fills every other position from a random enabled class, using the single-character
 * helpers. Leaving by the back key or the up arrow inserts a row when the password field is
 * non-empty, and onDestroy closes the adapter.
 */
package pws.example.second;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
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

public class CreateActivity extends AppCompatActivity  {
    DateFormat df;
    Date date;
    String timeStamp;
    EditText website, username, passwordHold;
    PWAdapter adapter;
    /**
     * Replaced by a new SecureRandom in setPw and in each character helper. setPw keeps drawing
     * from r after a helper has reassigned it, so its later draws come from the most recent
     * instance.
     */
    private Random r;
    private CheckBox upper, lower, number;
    private EditText special, limit;
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        website = findViewById(R.id.siteName);
        username = findViewById(R.id.username);
        passwordHold = findViewById(R.id.pw);
        // One adapter serves the whole activity and is closed in onDestroy, so every insert
        // happens through it before that point.
        adapter = new PWAdapter(this);
        Dialog dial = new Dialog(context);
        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
        limit = findViewById(R.id.charLimit);

        ImageButton generate = findViewById(R.id.generate);
        generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInput reads the length with Integer.parseInt. Text beyond the int range,
                // such as 9999999999, throws NumberFormatException and ends up here as the
                // too-large message. Values within int range but above 150 are rejected inside
                // checkInput.
                try {
                    if(checkInput())
                        passwordHold.setText(setPw());
                }
                catch(NumberFormatException e){
                    Toast toast = Toast.makeText(getApplicationContext(), "The number you entered is too large.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }
    /**
     * Returns true only when the length is a number from 8 to 150 and at least one criterion, but
     * no more than that length, is chosen. Every other case shows one toast and returns false. The
     * branches are tested in order: with a length of 5 and three criteria the first two pass, the
     * under-8 branch fires, and no password is produced.
     */
    private boolean checkInput(){
        boolean setPassword = false;
        int checkedAmount = getCheckedAmount();
        // An empty field, zero or a negative number falls to the outer else branches, which differ
        // only in whether any criterion is chosen.
        if(!TextUtils.isEmpty(limit.getText()) && (Integer.parseInt(limit.getText().toString()) > 0)){
            // setPw needs a distinct position for each chosen class, which is only possible when
            // the count does not exceed the length.
            if(checkedAmount > Integer.valueOf(limit.getText().toString())) {
                Toast toast = Toast.makeText(getApplicationContext(), "Please Select Less Criteria.", Toast.LENGTH_SHORT);
                toast.show();
            }
            else if (checkedAmount == 0){
                Toast toast = Toast.makeText(getApplicationContext(), "Please Select More Criteria.", Toast.LENGTH_SHORT);
                toast.show();
            }
            else if(Integer.parseInt(limit.getText().toString()) < 8){
                Toast toast = Toast.makeText(getApplicationContext(), "Longer Password Recommended.", Toast.LENGTH_SHORT);
                toast.show();
            }
            else if(Integer.parseInt(limit.getText().toString()) > 150) {
                Toast toast = Toast.makeText(getApplicationContext(), "The number you entered is too large.", Toast.LENGTH_SHORT);
                toast.show();
            }
            else
                setPassword = true;
        }
        else if(checkedAmount == 0){
            Toast toast = Toast.makeText(getApplicationContext(), "Please Enter Character Limit And Select More Criteria.", Toast.LENGTH_LONG);
            toast.show();
        }
        else{
            Toast toast = Toast.makeText(getApplicationContext(), "Please Enter A Proper Character Limit.", Toast.LENGTH_SHORT);
            toast.show();
        }

        return setPassword;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Nothing is inserted when the password field is empty, so backing out of an untouched
        // form adds no row.
        if(passwordHold.getText().toString() == null || passwordHold.getText().toString().isEmpty())
        {
        }
        else
        {
            date = Calendar.getInstance().getTime();
            // The pattern keeps milliseconds, in the form year-month-day
            // hours:minutes:seconds.millis.
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            timeStamp = df.format(date);
            String siteValue = website.getText().toString();
            String userValue = username.getText().toString();
            String pwValue = passwordHold.getText().toString();
            adapter.insertDetails(siteValue, userValue, pwValue, timeStamp);
            toast();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.close();
    }

    private void toast(){
        Toast toast = Toast.makeText(getApplicationContext(), "Saved.", Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Same save rule as onBackPressed: a row is inserted only when the password field
                // has text.
                if(passwordHold.getText().toString() == null || passwordHold.getText().toString().isEmpty())
                {}
                else
                {
                    date = Calendar.getInstance().getTime();
                    df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    timeStamp = df.format(date);
                    String siteValue = website.getText().toString();
                    String userValue = username.getText().toString();
                    String pwValue = passwordHold.getText().toString();
                    adapter.insertDetails(siteValue, userValue, pwValue, timeStamp);
                    toast();
                }
                // Runs whether or not a row was saved. Returning true marks the home item as
                // handled, so the superclass does not process it as well.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * A special-characters field that holds more than whitespace counts as one criterion, so the
     * result ranges from 0 to 4.
     */
    private int getCheckedAmount(){
        int checkedAmount = 0;
        // Views are looked up again on every call and stored in the fields; setPw refreshes them
        // the same way before reading them.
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

    /**
     * Returns a string of exactly the entered length. It relies on checkInput having passed: a
     * positive length no smaller than the number of chosen classes, and at least one class, so the
     * position loops below can finish.
     */
    private String setPw(){
        upper = findViewById(R.id.upperCheck);
        lower = findViewById(R.id.lowerCheck);
        number = findViewById(R.id.numberCheck);
        special = findViewById(R.id.specialEdit);
        limit = findViewById(R.id.charLimit);
        int number_count = 0, lower_count = 0, upper_count = 0, special_count = 0;
        StringBuilder pw = new StringBuilder();
        int limitConvert = Integer.parseInt(limit.getText().toString());
        String specialConvert = special.getText().toString().replaceAll("\\s+","");

        int numbPos, lowerPos, upperPos, specialPos;
        // Each chosen class gets one reserved index, redrawn until it differs from those already
        // taken. Unchosen classes use -1, which never equals a loop index. Example: length 10 with
        // upper and digits chosen gives upperPos, say, 3; numbPos is redrawn while it equals 3,
        // say to 7; lowerPos and specialPos stay -1.
        r = new SecureRandom();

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
            do {
                numbPos = r.nextInt(limitConvert);
            }while(numbPos == upperPos || numbPos == lowerPos);
        }
        else
            numbPos = -1;
        if(!TextUtils.isEmpty(specialConvert)){
            do {
                specialPos = r.nextInt(limitConvert);
            }while(specialPos == upperPos || specialPos == lowerPos || specialPos == numbPos);
        }
        else
            specialPos = -1;

        // Filling the reserved indexes with their own class guarantees at least one character of
        // each chosen class.
        for(int i = 0 ; i < limitConvert ; i++ ) {

            if(i == upperPos)
                pw.append(getUpper());
            else if(i == lowerPos)
                pw.append(getLower());
            else if(i == numbPos)
                pw.append(getNumber());
            else if(i == specialPos)
                pw.append(getSpecial(specialConvert));
            else {
                // Picks one of four classes evenly. When the picked class is not enabled, i--
                // cancels the loop's increment so the same index is retried, which keeps the
                // output length equal to limitConvert. With only upper and digits chosen, about
                // half the draws are retried.
                int val = r.nextInt(4);
                switch (val) {
                    case 0:
                        if(upper.isChecked())
                        {
                            pw.append(getUpper());
                            upper_count++;
                            if(upper_count > 1 )
                            {
                            }
                        }
                        else
                            i--;
                        break;
                    case 1:
                        if(lower.isChecked())
                        {
                            pw.append(getLower());
                            lower_count++;
                            if(lower_count > 1 )
                            {
                            }
                        }
                        else
                            i--;
                        break;
                    case 2:
                        if(number.isChecked())
                        {
                            pw.append(getNumber());
                            number_count++;
                            if(number_count > 1 )
                            {
                            }
                        }
                        else
                            i--;
                        break;

                    case 3:
                        // The special class counts as enabled when the field holds any
                        // non-whitespace character, matching getCheckedAmount.
                        if(!TextUtils.isEmpty(specialConvert))
                        {
                            pw.append(getSpecial(specialConvert));
                            special_count++;
                            if(special_count > 1 )
                            {
                            }
                        }
                        else
                            i--;
                        break;
                    default: 	pw.append('@');
                        break;
                }	// end switch
            } // end else
        } // end for

        // Only the length is logged, not the password itself.
        Log.v("pw length", "" + pw.toString().length());
        return pw.toString();
    }
    /**
     * Adding 0 to 25 to 97 covers ASCII 'a' to 'z'. getUpper uses 65 for 'A' to 'Z', and getNumber
     * uses 48 with 0 to 9 for '0' to '9'.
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
        // Whitespace is removed before picking, so spaces typed in the field never appear in the
        // password. setPw only calls this when at least one character remains.
        char[] cha= specialChars.replaceAll("\\s+","").toCharArray();
        r = new SecureRandom();
        return cha[r.nextInt(cha.length)];
    }

}
