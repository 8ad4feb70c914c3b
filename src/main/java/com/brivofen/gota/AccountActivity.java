/*
 * Shows the player's access token and lets them email it, restore an account by typing a token, or
 * claim a bonus code for black coins. The current army lives in the shared static
 * ArmyManager.army, which every section reads. onCreate makes the window fullscreen, inflates the
 * layout, hides the action bar and then calls updateUI once to fill the views and attach every
 * click listener. The restore and bonus buttons each hide themselves while their Retrofit request
 * is running. Restore replaces the shared army, saves it and leaves the screen. Bonus adds the
 * returned coins to the existing army and stays open.
 */
package com.brivofen.gota;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.vo.server.Army;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountActivity extends AppCompatActivity {

    /**
     * HTML body of the token email. The {ARMY_NAME} and {TOKEN} placeholders are replaced with
     * plain String.replace when the mail icon is tapped, so the values are inserted as they are,
     * without HTML escaping.
     */
    String mailTemplate = "" +
            "<div style=\"font-family: arial,sans-serif; text-align: center; background-color: #e7e7e8; padding: 10px\">\n" +
            "<h4>Please keep your access token safe!</h4>\n" +
            "<p style=\"font-size: small\">Army Name<br/><br/><b style=\"font-size: large;\n" +
            "  font-weight: bold;\n" +
            "  line-height: 22px;\n" +
            "  margin-top: 5px;\n" +
            "  color: #fff;\n" +
            "  background-color: #000000;\n" +
            "  padding: 3px 4px 2px;\n" +
            "  border-radius: 3px;\">{ARMY_NAME}</b> </p>\n" +
            "<p style=\"font-size: small\">Access Token<br/><br/><b style=\"font-size: large;\n" +
            "  font-weight: bold;\n" +
            "  line-height: 22px;\n" +
            "  color: #fff;\n" +
            "  background-color: #ff3b18;\n" +
            "  padding: 3px 4px 2px;\n" +
            "  border-radius: 3px;\">{TOKEN}</b></p>\n" +

            "  <div class=\"fb-like\" data-href=\"https://social.example/groups/army-community\" data-layout=\"box_count\" data-action=\"like\" data-show-faces=\"true\" data-share=\"true\"></div>\n" +
            "  <a style=\"font-size: small\" href=\"https://store.example/apps/details?id=com.example.game\">Art of Wars in Play Store</a>\n" +
            "</div>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_account);

        getSupportActionBar().hide();
        // The views are filled and the listeners attached only here, so the token text is not
        // refreshed when the screen resumes.
        updateUI();
    }

    /**
     * The token and bonus sections are hidden when there is no army or the army has no id, because
     * both depend on the army's access token.
     */
    private void updateUI() {
        ///MY TOKEN
        if (ArmyManager.army == null || ArmyManager.army.getId()== null){
            ((LinearLayout)findViewById(R.id.myTokenContainer)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.bonusContainer)).setVisibility(View.GONE);
        }else{
            TextView textView = (TextView) findViewById(R.id.tokenId);
            textView.setText(ArmyManager.army.getAccessToken());
        }

        //SEND MAIL
        ImageView sendMail = (ImageView)findViewById(R.id.sendMail);
        sendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // The "message/rfc822" type limits the chooser to apps that handle email messages.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_SUBJECT, "General of the Armies Account Token");
                // Html.fromHtml turns the filled template into styled text, so the mail app
                // receives formatted text rather than raw tags.
                i.putExtra(Intent.EXTRA_TEXT , Html.fromHtml(""+ mailTemplate.replace("{ARMY_NAME}", ArmyManager.army.getName()).replace("{TOKEN}", ArmyManager.army.getAccessToken())));
                try {
                    // If no installed app can handle the intent, ActivityNotFoundException is
                    // caught and a toast is shown instead.
                    startActivity(Intent.createChooser(i, "Send token using mail"));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(AccountActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //RESTORE BUTTON
        final ImageView btnRestore= (ImageView)findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText etToken = (EditText)findViewById(R.id.etToken);

                // matches("") is true only for an empty field, so whitespace-only input is still
                // sent. An empty field is flagged with a blink and no request is made.
                if(etToken.getText().toString().matches("")){
                    AnimationTool.blink(etToken,300 , 2);
                    return;
                }
                // Hiding the button stops a second restore from being submitted while one is
                // pending. It is shown again only on failure, because a successful restore leaves
                // the screen.
                btnRestore.setVisibility(View.GONE);

                RemoteService.getInstance().getArmyServiceApi().restoreArmy(etToken.getText().toString(), new Callback<Army>() {
                    @Override
                    public void success(Army army, Response response) {
                        // The order matters: the returned army replaces the shared one, is
                        // persisted locally, DirtyManager.updateAll runs, and only then does the
                        // screen close.
                        ArmyManager.army = army;
                        Toast.makeText(AccountActivity.this,"Account restored successfully!", Toast.LENGTH_LONG).show();
                        ArmyManager.saveArmyOnLocal(AccountActivity.this);
                        DirtyManager.updateAll();
                        onBackPressed();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(AccountActivity.this,"Failed to restore account!", Toast.LENGTH_LONG).show();
                        btnRestore.setVisibility(View.VISIBLE);
                        // On failure the typed token is cleared, so the player must enter it
                        // again.
                        etToken.setText("");
                    }
                });
            }
        });


        //BONUS BUTTON
        final ImageView btnBonus= (ImageView)findViewById(R.id.btnBonus);
        btnBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText etBonus = (EditText)findViewById(R.id.etBonus);

                if(etBonus.getText().toString().matches("")){
                    AnimationTool.blink(etBonus,300 , 2);
                    return;
                }
                // The button stays hidden until either callback runs, which blocks duplicate
                // claims of the same code.
                btnBonus.setVisibility(View.GONE);

                // The claim is sent with the current army's access token and the typed code. The
                // server answers with the number of coins as a string.
                RemoteService.getInstance().getBonusServiceApi().claimBonus(ArmyManager.army.getAccessToken(), etBonus.getText().toString(), new Callback<String>() {
                    @Override
                    public void success(String coins, Response response) {
                        // The returned text is parsed and added to the current total. For example,
                        // 50 black coins plus a response of "20" gives 70, which is then saved
                        // locally.
                        ArmyManager.army.setBlackCoins(ArmyManager.army.getBlackCoins()+Integer.valueOf(coins));
                        ArmyManager.saveArmyOnLocal(AccountActivity.this);
                        Toast.makeText(AccountActivity.this,"Bonus applied successfully!", Toast.LENGTH_LONG).show();
                        btnBonus.setVisibility(View.VISIBLE);
                        etBonus.setText("");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(AccountActivity.this,"Bonus activation failed!", Toast.LENGTH_LONG).show();
                        btnBonus.setVisibility(View.VISIBLE);
                        etBonus.setText("");
                    }
                });
            }
        });



        Button btnBack = ((Button)findViewById(R.id.btnBack));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_acount, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here but does nothing.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
