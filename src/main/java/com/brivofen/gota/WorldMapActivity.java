/*
 * Shows enemy armies as markers on a Google map, picks one as the attack target and, after a fixed
 * wait, opens the battle screen. onCreate sets up the views, reads the attack type and picks a
 * random weather, then asks for the map. onMapReady either builds a single training-camp enemy for
 * the onboarding step or loads the enemy list from the server. Selecting an enemy fills the info
 * panel, highlights its marker and stores the army in ArmyManager.selectedArmyToAttack. A delayed
 * runnable then starts BattleActivity, which onDestroy cancels if it is still pending.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ls.widgets.map.model.MapLayer;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.OnTargetManager;
import com.brivofen.gota.storage.TutorialManager;
import com.brivofen.gota.utils.AnimationTool;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.utils.WheaterUtils;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.client.ExploreLocation;
import com.brivofen.gota.vo.server.ArmyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WorldMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Value of the ATTACK_TYPE extra that makes onCreate set isOnTargetAttack; any other value, or
     * no extra at all, means a random target is picked.
     */
    public static final String ON_TARGET = "ON_TARGET";
    public static final String ATTACK_TYPE = "ATTACK_TYPE";
    /**
     * Delay between choosing a target and opening the battle: 3000 ms, i.e. three seconds during
     * which the player sees the chosen enemy.
     */
    public static final long ATTACK_WAIT_MILISECONDS = 3000;

    private GoogleMap mMap;
    private Button btnAction;
    private TextView tvUnitLabel;
    private TextView tvUnitRank;
    private TextView tvUnitLevel;
    private ImageView levelImage;
    private ImageView rankImage;
    private ImageView tvUnitCountry;
    private LinearLayout btnActionContainer;
    private LinearLayout enemyInfoContainer;
    private TextView tvCost;
    private MapLayer exploreLocationsLayer;
    private View.OnClickListener oclBtnAction;
    private View.OnClickListener oclBtnOnTarget;
    /**
     * Markers of the enemies on the map; each snippet holds the army id, which links a marker back
     * to its ArmyItem for the on-target lookup and for showEnemyText.
     */
    private List<Marker> locationMarkers = new ArrayList();
    private Map<String, ArmyItem> enemiesMap = new HashMap();
    private Map<String, ExploreLocation> locationsMap = new HashMap();
    private TextView tvWheater;
    private ImageView ivWheaterIcon;
    private ProgressBar loadingProgress;

    /**
     * The highlighted marker, used to reset its icon on the next selection; after the server
     * response, a null value means no target was found and no attack is scheduled.
     */
    private Marker lastSelectedMarker = null;
    private View ivItem1Container;
    /**
     * Chosen at random in onCreate, shown at the top of the screen and passed to the battle under
     * the "WHEATER" extra.
     */
    private String wheater;
    private Animation step1Animation;
    private boolean isOnTargetAttack = false;
    private View.OnClickListener oclBtnRandomEnemy;
    /**
     * Created only when an attack is scheduled, so it stays null when no target was chosen;
     * onDestroy checks for that.
     */
    private Handler attackWaitHandler;

    /**
     * Runs once after ATTACK_WAIT_MILISECONDS; finish() removes the map from the back stack, so
     * leaving the battle does not return here.
     */
    private Runnable attackWaitRunner = new Runnable() {
        @Override
        public void run() {
            //attack
            Intent intent = new Intent(WorldMapActivity.this, BattleActivity.class);
            intent.putExtra("WHEATER",wheater);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_world_map);
        getSupportActionBar().hide();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; mMap stays null until onMapReady, which is where markers
        // are added and a target is chosen.
        mapFragment.getMapAsync(this);

        // Checked for null before equals is called on it; with no extra, isOnTargetAttack keeps
        // its default of false.
        if(getIntent().getStringExtra(ATTACK_TYPE)!=null){
            isOnTargetAttack=getIntent().getStringExtra(ATTACK_TYPE).equals(ON_TARGET);
        }

        this.initUI();

        wheater = WheaterUtils.getRandomWheater();
        tvWheater = (TextView)findViewById(R.id.tvWheater);
        tvWheater.setText(WheaterUtils.getWheaterVisibiltyText(this, wheater));

        ivWheaterIcon = (ImageView)findViewById(R.id.ivWheaterIcon);
        Glide.with(this).load(ImageUtils.getImageByName(wheater)).into(ivWheaterIcon);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMarkerClickListener(oclOnMarkerClick());

        // During onboarding (HOME_BASE not yet done and step 18) a fixed training camp is the only
        // enemy and no request is sent.
        if(!TutorialManager.tutorialMap.get("HOME_BASE") && TutorialManager.onBoardingStep == 18){
            // load static enemy
            ArmyItem trainingCamp = new ArmyItem();
            trainingCamp.setId(getString(R.string.training_camp));
            trainingCamp.setName(getString(R.string.training_camp_name));
            trainingCamp.setCountryCode("US");
            trainingCamp.setLatitude(36.778259);
            trainingCamp.setLongtitude(-119.417931);
            trainingCamp.setLevel(7);

            // Replaces the shared list with just the camp, so refreshTutorial's get(0) and
            // showEnemyText's id lookup both find it.
            ArmyManager.armyItems = new ArrayList();
            ArmyManager.armyItems.add(trainingCamp);

            refreshTutorial();
            // The loading bar is hidden here because this path sends no request whose callback
            // would hide it.
            loadingProgress.setVisibility(View.GONE);

        } else {
            //download ranks from server
            this.getRanksFromServer();
        }
    }


    @Override
    protected void onDestroy() {
        // A screen left during the wait opens no battle.
        if (attackWaitHandler != null) {
            attackWaitHandler.removeCallbacks(attackWaitRunner);
        }
        super.onDestroy();
    }

    private void initUI() {
        this.initListeners();

        btnAction = (Button) findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this.oclBtnAction);

        tvUnitLabel = (TextView) findViewById(R.id.tvUnitLabel);
        tvUnitLabel.setShadowLayer(7, 0, 0, Color.BLACK);

        tvUnitRank = (TextView) findViewById(R.id.tvUnitRank);
        tvUnitRank.setShadowLayer(7, 0, 0, Color.BLACK);

        tvUnitLevel = (TextView) findViewById(R.id.tvUnitLevel);
        tvUnitLevel.setShadowLayer(7, 0, 0, Color.BLACK);

        rankImage = (ImageView) findViewById(R.id.rankImage);
        levelImage = (ImageView) findViewById(R.id.levelImage);

        tvUnitCountry = (ImageView) findViewById(R.id.tvUnitCountry);

        tvCost = (TextView) findViewById(R.id.tvCost);
        btnActionContainer = (LinearLayout) findViewById(R.id.btnActionContainer);
        enemyInfoContainer = (LinearLayout) findViewById(R.id.enemyInfoContainer);

        enemyInfoContainer = (LinearLayout) findViewById(R.id.enemyInfoContainer);

        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);

        ivItem1Container = findViewById(R.id.ivItem1Container);
        ivItem1Container.setVisibility(View.GONE);
    }

    /**
     * Places the training-camp marker, selects it and schedules the attack. It requires the camp
     * to be at index 0 of ArmyManager.armyItems, as onMapReady arranges.
     */
    private void refreshTutorial(){
        ivItem1Container = findViewById(R.id.ivItem1Container);
        ivItem1Container.setVisibility(View.GONE);

        if(!TutorialManager.tutorialMap.get("HOME_BASE")
                && TutorialManager.onBoardingStep==18) {

            ArmyItem trainingCamp = ArmyManager.armyItems.get(0);

            // The snippet carries the army id, so selectEnemy can resolve the marker back to the
            // camp's ArmyItem.
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(trainingCamp.getLatitude(), trainingCamp.getLongtitude()))
                    .title(trainingCamp.getName()).snippet(trainingCamp.getId()).visible(true);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.flag));

            Marker marker = mMap.addMarker(markerOptions);
            marker.setVisible(true);
            locationMarkers.add(marker);

            selectEnemy(marker);

            attackWaitHandler = new Handler();
            attackWaitHandler.postDelayed(attackWaitRunner, ATTACK_WAIT_MILISECONDS);


        }
    }
    /**
     * Targets are chosen only in code, by the tutorial, the on-target match or the random pick;
     * returning true stops the map's default info window and camera move.
     */
    public GoogleMap.OnMarkerClickListener oclOnMarkerClick() {
        return new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // consume the click, markers are not selectable by the user
                return true;
            }
        };
    }


    /**
     * Updates the panel and the shared selected army first, then resets the previous marker and
     * highlights this one. lastSelectedMarker is updated last so that the reset applies to the old
     * marker.
     */
    private void selectEnemy(Marker marker) {
        this.showEnemyText(marker.getSnippet());

        this.clearSelectedMarker(lastSelectedMarker);
        this.setSelectedMarker(marker);
        lastSelectedMarker = marker;

        // center maps by marker
        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    private void clearSelectedMarker(Marker marker) {
        if (marker == null) {
            return;
        }
        // A deselected marker gets the flag_00000 resource instead of the scaled flag_small_map
        // icon it was created with.
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.flag_00000));
    }

    private void setSelectedMarker(Marker marker) {
        // The target flag is scaled to 80x80 pixels, larger than the 60x60 of the unselected
        // server markers; filter=false skips bilinear filtering.
        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.flag_target);
        Bitmap b = bitmapdraw.getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, 80, 80, false);

        marker.setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));
    }

    private void getRanksFromServer(){
        // Sends the first on-target army id with the request, or null when that list is null or
        // empty.
        String armyId = OnTargetManager.armyItems!=null&& OnTargetManager.armyItems.size()>0 ?
                OnTargetManager.armyItems.get(0).getId() : null;

        loadingProgress.setVisibility(View.VISIBLE);
        // Uses the player's access token and rank. Retrofit 1 delivers the callback on the Android
        // main thread, so it may touch views directly.
        RemoteService.getInstance().getRanksServiceApi().getRanks(ArmyManager.army.getAccessToken(),
                ArmyManager.army.getRank(), armyId,new Callback<List<ArmyItem>>() {
            @Override
            public void success(List<ArmyItem > armyItems, Response response) {
                //Get Ranks
                ArmyManager.armyItems= armyItems;
                populateArmiesOnMap(armyItems);

                loadingProgress.setVisibility(View.GONE);
                if (isOnTargetAttack){
                    if(OnTargetManager.armyItems!=null&& OnTargetManager.armyItems.size()>0){
                        String onTargetArmyId = OnTargetManager.armyItems.get(0).getId();
                        // If no marker matches the on-target id, nothing is selected and no attack starts.
                        for(Marker marker : locationMarkers){
                            if(marker.getSnippet().equals(onTargetArmyId)){
                                selectEnemy(marker);
                                break;
                            }

                        }
                    }
                } else { // random attack
                    // If there are no markers, applyRandomEnemy finishes the screen and
                    // lastSelectedMarker stays null, so no attack is scheduled below.
                    applyRandomEnemy();
                }

                //Start attack, only against an enemy selected here and from a screen still open
                if (lastSelectedMarker != null && !isDestroyed()) {
                    attackWaitHandler = new Handler();
                    attackWaitHandler.postDelayed(attackWaitRunner, ATTACK_WAIT_MILISECONDS);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the player is told no enemies could be loaded and the screen closes
                // without a battle.
                Log.i("RANKS", "get ranks failed! " + error.getMessage());
                loadingProgress.setVisibility(View.GONE);
                Toast.makeText(WorldMapActivity.this, getString(R.string.cant_get_enemies), Toast.LENGTH_LONG)
                        .show();
                finish();
            }
        });
    }

    /**
     * Rebuilds locationMarkers from the given list; a single 60x60 scaled bitmap is shared by
     * every marker.
     */
    private void populateArmiesOnMap(List<ArmyItem > armyItems){
        locationMarkers.clear();

        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.flag_small_map);
        Bitmap b = bitmapdraw.getBitmap();
        Bitmap smallMarker = Bitmap.createScaledBitmap(b, 60, 60, false);

        // create markers
        for (ArmyItem armyItem : armyItems) {
            // The player's own army is skipped, so it can never be chosen as a target.
            if(armyItem.getId().equals(ArmyManager.army.getId())){
                continue;
            }
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(armyItem.getLatitude(), armyItem.getLongtitude()))
                    .title(armyItem.getName()).snippet(armyItem.getId()).visible(true);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));

            Marker marker = mMap.addMarker(markerOptions);
            marker.setVisible(true);
            locationMarkers.add(marker);

        }
    }

    private void initListeners() {
        oclBtnAction = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any label other than "Explore" opens the battle at once, without the weather
                // extra that the timed path adds.
                if (btnAction.getText().equals("Explore")) {
                    //explore logic
                    new GeneralDialogCallBack() {
                        @Override
                        public void onOk() {
                        }

                        @Override
                        public void onCancel() {

                        }
                    };
                } else {
                    // attack logic
                    Intent intent = new Intent(WorldMapActivity.this, BattleActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };

        oclBtnRandomEnemy = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyRandomEnemy();
            }
        };

        // Performs the same lookup as the on-target branch of the server callback: the first
        // marker whose snippet equals the first on-target army id gets selected.
        oclBtnOnTarget = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(OnTargetManager.armyItems!=null&& OnTargetManager.armyItems.size()>0){
                    String onTargetArmyId = OnTargetManager.armyItems.get(0).getId();
                    for(Marker marker : locationMarkers){
                        if(marker.getSnippet().equals(onTargetArmyId)){
                            selectEnemy(marker);
                            break;
                        }

                    }
                }
            }
        };
    }

    /**
     * With no markers there is nothing to attack, so the screen closes instead of selecting.
     */
    private void applyRandomEnemy(){
        if(locationMarkers.size()>0) {
            int random = MathUtils.getRandom(0, locationMarkers.size());
            selectEnemy(locationMarkers.get(random));
        } else {
            finish();
        }
    }

    /**
     * The panel slides up only on the first selection, while it is still GONE; later selections
     * just replace its text. The army found is also stored in the shared
     * ArmyManager.selectedArmyToAttack.
     */
    private void showEnemyText(String armyId){
        ArmyItem item = getArmyById(ArmyManager.armyItems, armyId);
        updateEnemyText(item);
        if(enemyInfoContainer.getVisibility()== View.GONE){
            enemyInfoContainer.setVisibility(View.VISIBLE);
            AnimationTool.slideUp(this, enemyInfoContainer);
        }

        ArmyManager.selectedArmyToAttack=item;
    }

    /**
     * Linear search by id; it returns the first match, or null when none matches.
     */
    private ArmyItem getArmyById(List<ArmyItem> armyList, String id){
        for(ArmyItem armyItem : armyList){
            if(armyItem.getId().equals(id)){
                return armyItem;
            }
        }
        return null;
    }

    private void updateEnemyText(ArmyItem enemy){
        //levelImage
        Glide.with(this).load(ArmyManager.getImageForLevel((int) enemy.getLevel())).into(levelImage);

        CountryDescriptor country = CountriesManager.getCountryByISO(enemy.getCountryCode());
        // For an unknown country code the flag view keeps whatever image it had before.
        if (country != null) {
            tvUnitCountry.setImageResource(country.getFlag());
        }

        rankImage.setImageResource(ArmyManager.getImageForArmyRank((int) enemy.getAggressiveRank()));

        tvUnitLabel.setText(enemy.getName());
        // The rank is shown with a leading "#", so rank 5 reads "#5"; the level line joins the
        // localized label and the number with a space.
        tvUnitRank.setText("#" + enemy.getRank());
        tvUnitLevel.setText(getString(R.string.level) + " " + enemy.getLevel());
    }

    /**
     * Sets the action button to attack with a displayed cost of 100; unlike showExploreButton, it
     * does not reveal the button container.
     */
    private void showAttackButton() {
        btnAction.setText(getString(R.string.attack));
        tvCost.setText("100");
    }

    private void showExploreButton() {
        btnAction.setText(getString(R.string.explore));
        // Explore shows a cost of 200, and the first call also makes the hidden container visible
        // and plays the slide-up animation.
        tvCost.setText("200");

        if(btnActionContainer.getVisibility()==View.GONE) {
            btnActionContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.map_action_animation_up);
            btnActionContainer.startAnimation(animation);
        }
    }

}
