/*
 * Shows the signed-in user's details from the shared static MainActivity.currentUser, with the
 * same alternating Bitcoin-price and exchange-rate strip used on other screens. onCreate binds and
 * styles the views, fills the fields once if a user is present, and starts the strip through
 * ShiftFunction; onDestroy cancels it. Taps go through onClick, which opens the password-change
 * screen or, through EditFunction, the profile editor. The other views registered with the
 * listener have no case there.
 */
package mn.gsbcapital.android.Home;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import mn.gsbcapital.android.Loan.PasswordChangeActivity;
import mn.gsbcapital.android.R;
import mn.gsbcapital.android.Utils.Utils;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {

    TextView profile_title_bar;

    /**
     * Filled only in onCreate, from MainActivity.currentUser.
     */
    EditText lastname, firstname, register, gender, bank_name, account_number, phone_number, wallet_id;

    TextView password_change_button, editButtonText, btcValutValue, up_down_percent, updated_at;

    RoundedImageView profileImageView;

    Utils utils;

    FrameLayout profile_edit_button;

    ImageView up_down_image, btc_icon, user_status_image;

    /**
     * Which strip view is drawn: false, the initial value, shows the exchange rate and true shows
     * the Bitcoin price; it toggles every 10 seconds.
     */
    boolean isShift;
    CountDownTimer shiftTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        MainActivity.getInfoBTC(this);
        MainActivity.getLoanRate(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.profile_bar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.this.onBackPressed();
            }
        });

        utils = new Utils(ProfileActivity.this);

        profile_title_bar = (TextView) findViewById(R.id.profile_title_bar);

        lastname = (EditText) findViewById(R.id.lastname_value);
        firstname = (EditText) findViewById(R.id.firstname_value);
        register = (EditText) findViewById(R.id.register_value);
        gender = (EditText) findViewById(R.id.genderValue);
        bank_name = (EditText) findViewById(R.id.bank_name_value);
        account_number = (EditText) findViewById(R.id.account_number_value);
        phone_number = (EditText) findViewById(R.id.phone_number_value);
        wallet_id = (EditText) findViewById(R.id.wallet_id_value);
        profile_edit_button = (FrameLayout) findViewById(R.id.profile_edit_btn);
        password_change_button = (TextView) findViewById(R.id.password_change_button);
        editButtonText = (TextView) findViewById(R.id.edit_buttin_text);

        profileImageView = (RoundedImageView) findViewById(R.id.profieImage);
        user_status_image = (ImageView) findViewById(R.id.phone_number_state);

        btcValutValue = (TextView) findViewById(R.id.btc_valut_value);
        up_down_percent = (TextView) findViewById(R.id.up_down_percent);
        up_down_image = (ImageView) findViewById(R.id.up_down_across);
        btc_icon = (ImageView) findViewById(R.id.btc_icon);
        updated_at = (TextView) findViewById(R.id.updated_at);

        profile_title_bar.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));

        btcValutValue.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));
        up_down_percent.setTypeface(Utils.getIBMPlexSans_Light(ProfileActivity.this));
        updated_at.setTypeface(Utils.getIBMPlexSans_Light(ProfileActivity.this));

        lastname.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));
        firstname.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));
        register.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));
        gender.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));
        bank_name.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));
        account_number.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));
        phone_number.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));
        wallet_id.setTypeface(Utils.getIBMPlexSans_SemiBold(ProfileActivity.this));

        password_change_button.setOnClickListener(this);
        gender.setOnClickListener(this);
        profile_edit_button.setOnClickListener(this);
        profileImageView.setOnClickListener(this);

        // setOnClickListener makes a view clickable, so this call must come after it to leave the
        // image non-interactive.
        profileImageView.setClickable(false);

        // With no current user every field keeps its layout default, but the strip still starts
        // below.
        if(MainActivity.currentUser != null) {
            lastname.setText(MainActivity.currentUser.lastname);
            firstname.setText(MainActivity.currentUser.firstname);
            register.setText(MainActivity.currentUser.registration_no);

            // Only the value 1 selects the first label; 0 or any other code shows the second.
            if(MainActivity.currentUser.gender == 1) {
                gender.setText("Эрэгтэй");
            } else {
                gender.setText("Эмэгтэй");
            }

            bank_name.setText(MainActivity.currentUser.bank_name);
            account_number.setText(MainActivity.currentUser.bank_account_no);
            phone_number.setText(MainActivity.currentUser.phone);
            wallet_id.setText(MainActivity.currentUser.wallet_id);

            // Putting the literal first keeps the comparison from throwing when profile_pic is
            // null; an empty string skips loading and keeps the layout's image.
            if(!"".equals(MainActivity.currentUser.profile_pic)) {
                // Resized to 200 dp in pixels before a centre crop; on a screen with density 2.0
                // that is 400 × 400 pixels, with ic_user shown while loading.
                Picasso.with(ProfileActivity.this).load(MainActivity.currentUser.profile_pic)
                        .placeholder(R.drawable.ic_user).resize((int)(Utils.density * 200),(int)(Utils.density * 200)).centerCrop().into(profileImageView);
            }

            // The status image next to the phone number appears only when admin_approval is
            // exactly 1.
            if(MainActivity.currentUser.admin_approval == 1) {
                user_status_image.setVisibility(View.VISIBLE);
            } else {
                user_status_image.setVisibility(View.GONE);
            }

        }

        ShiftFunction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling ends the restart loop in onFinish; without it, ticks would keep updating
        // views after the activity is gone.
        shiftTimer.cancel();
    }

    public void ShiftFunction() {

        // Ten ticks per cycle, one a second; each tick redraws from MainActivity.infoBTC, so a
        // value that arrives later shows up within about a second.
        shiftTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(isShift) {
                    // MainActivity.infoBTC may still be null shortly after launch; ticks then
                    // leave the strip unchanged.
                    if (MainActivity.infoBTC != null) {
                        btcValutValue.setText("US$ " +MainActivity.infoBTC.last);
                        btc_icon.setVisibility(View.VISIBLE);
                        up_down_image.setVisibility(View.VISIBLE);
                        up_down_percent.setVisibility(View.VISIBLE);
                        up_down_percent.setText(MainActivity.infoBTC.percent+"%");

                        // Anything other than exactly "up" is treated as a drop and coloured red.
                        if(MainActivity.infoBTC.action.equals("up")) {
                            up_down_image.setImageResource(R.drawable.ic_green_up);
                            up_down_percent.setTextColor(getResources().getColor(R.color.green_color));
                        } else {
                            up_down_image.setImageResource(R.drawable.ic_red_down);
                            up_down_percent.setTextColor(getResources().getColor(R.color.red_color));
                        }

                        updated_at.setText("Сүүлд шинэчлэгдсэн: "+MainActivity.infoBTC.date);
                    }

                } else {

                    if (MainActivity.infoBTC != null) {
                        // Exchange-rate mode hides the Bitcoin icon and change indicators, which
                        // the other mode shows again.
                        btcValutValue.setText("1 USD = "+MainActivity.infoBTC.monXansh+" ₮");
                        btc_icon.setVisibility(View.GONE);
                        up_down_image.setVisibility(View.GONE);
                        up_down_percent.setVisibility(View.GONE);
                        updated_at.setText("Сүүлд шинэчлэгдсэн: "+MainActivity.infoBTC.monXanshDate);

                    }
                }

            }

            @Override
            public void onFinish()
            {
                // The flag flips before the restart so the next 10-second run draws the other
                // view.
                isShift = !isShift;
                this.start();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {

        // gender and profileImageView also reach this method but match no case, so their taps do
        // nothing.
        switch (v.getId()){

            case R.id.password_change_button:

                startActivity(new Intent(ProfileActivity.this, PasswordChangeActivity.class));

                break;

            case R.id.profile_edit_btn:
                EditFunction();
                break;
        }
    }

    public void EditFunction() {
        // Opens the editor without finishing this screen, so Back returns to the profile.
        startActivity(new Intent(ProfileActivity.this, ProfileEditActivity.class));
    }
}
