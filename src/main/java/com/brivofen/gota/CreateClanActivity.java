/*
 * Collects a clan name, an about text and a country symbol, and sends them with the army's name to
 * the server to create a clan. On success the army becomes that clan's member and the screen goes
 * back. updateUI wires the buttons and populateClanSymbols fills the country spinner afterwards;
 * the create handler reads the spinner only when tapped, so this order works.
 */
package com.brivofen.gota;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.brivofen.gota.adapters.CountryItemAdapter;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.Clan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateClanActivity extends AppCompatActivity {

    private Spinner countriesSpinner;
    CountryItemAdapter countryItemAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_create_clan);
        getSupportActionBar().hide();

        // set updateUI
        updateUI();
        populateClanSymbols();
    }


    private void updateUI()
    {

        Button createClanButton = (Button) this.findViewById(R.id.btnCreateClan);
        createClanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText name = (EditText)findViewById(R.id.etName);
                // matches("") is true only for an empty string, so text of spaces passes; an empty
                // field blinks and stops the submit before any request.
                if (name.getText().toString().matches("")){
                    AnimationTool.blink(name,300,2);
                    return;
                }

                EditText about = (EditText)findViewById(R.id.etAbout);
                if (about.getText().toString().matches("")){
                    AnimationTool.blink(about,300,2);
                    return;
                }

                CountryDescriptor countryDescriptor = (CountryDescriptor)countriesSpinner.getSelectedItem();


                String clanName = name.getText().toString();
                String aboutStr = about.getText().toString();
                // The clan's symbol is the selected country's code, the same code ClanHQActivity
                // later turns back into a flag.
                String code = countryDescriptor.getCode();

                createClanOnServer(clanName, aboutStr, code);
            }
        });

        // set clicks for buttons
        Button btnBack = (Button) this.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CreateClanActivity.this.onBackPressed();
            }
        });
    }


    private void createClanOnServer(String name, String about, String code)
    {

        // get access token
        String accessToken = ArmyManager.army.getAccessToken()==null? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();

        final Button btnCreateClan =(Button) findViewById(R.id.btnCreateClan);
        // Hidden while the request is in flight so a second tap cannot send it again; only failure
        // shows it again, since success leaves the screen.
        btnCreateClan.setVisibility(View.INVISIBLE);

        // send request to server
        RemoteService.getInstance().getClansServiceApi().createClan(accessToken,name, about, code, ArmyManager.army.getName(), new Callback<Clan>() {
            @Override
            public void success(Clan clan, Response response) {
                Toast.makeText(CreateClanActivity.this, "Clan created successfully!", Toast.LENGTH_LONG).show();
                // Clearing clanItems makes ClansActivity fetch its list again on resume, and
                // holding the returned clan lets ClanHQActivity draw it without a fetch unless
                // updateMyClan is set. The join date is set to now, as on joining.
                ArmyManager.army.setClanId(clan.getId());
                ArmyManager.clan = clan;
                ArmyManager.clanItems = null;
                ArmyManager.army.setJoinedClanDate(new Date().getTime());

                ArmyManager.saveArmyOnLocal(CreateClanActivity.this);

                // return to the previous screen
                CreateClanActivity.this.onBackPressed();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(CreateClanActivity.this, "Failed to create clan!", Toast.LENGTH_LONG).show();
                Log.i("CLANS","create clan failed! " + error.getMessage());
                btnCreateClan.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Offers every entry of CountriesManager.COUNTRIES in a spinner backed by a copied list.
     */
    private void populateClanSymbols() {

        // set countries spinner
        ArrayList<CountryDescriptor> countryDescriptorArrayList = new ArrayList<CountryDescriptor>(Arrays.asList(CountriesManager.COUNTRIES));
        countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);

        CountryItemAdapter countryItemAdapter =new CountryItemAdapter(this, R.layout.country_item_content,countryDescriptorArrayList );
        countriesSpinner.setAdapter(countryItemAdapter);

        CountryDescriptor countryDescriptor = CountriesManager.getCountryFromSIM(this);
        // When the SIM gives a known country, that country is preselected; otherwise the spinner
        // keeps its default selection.
        if (countryDescriptor != null){
            int spinnerPosition = countryItemAdapter.getPosition(countryDescriptor);
            countriesSpinner.setSelection(spinnerPosition);
        }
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
