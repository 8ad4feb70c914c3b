/*
 * Lets the player pick the army's spot on a Google map. The map arrives asynchronously, and only
 * after onMapReady do taps reach onMapClick, which marks the spot. The confirm button needs a
 * marked spot; it then stores it as the army's coordinates, saves the army and replaces this
 * screen with the home base.
 */
package com.brivofen.gota;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.brivofen.gota.storage.ArmyManager;

/**
 * Places a new army on the world map: a tap marks the spot, the confirm button stores it on the
 * army and opens the home base.
 */
public class LocateArmyMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private GoogleMap mMap;
    private Marker marker;
    private LatLng selectedLatLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_locate_army_map);
        getSupportActionBar().hide();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // mMap stays null until onMapReady, which is also where the click listener is set, so
        // onMapClick never runs before the map exists.
        mapFragment.getMapAsync(this);

        findViewById(R.id.btnConfirmLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tap yet, confirming only shows a hint.
                if (selectedLatLng == null) {
                    Toast.makeText(LocateArmyMapActivity.this, getString(R.string.locate_army_tap_first), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The map's LatLng is copied into the game's own LatLng type that the army keeps.
                ArmyManager.army.setLatLng(new com.brivofen.gota.vo.server.LatLng(selectedLatLng.latitude, selectedLatLng.longitude));
                ArmyManager.saveArmyOnLocal(LocateArmyMapActivity.this);
                startActivity(new Intent(LocateArmyMapActivity.this, HomeBaseActivity.class));
                // Finishing keeps Back from the home base from returning to this picker.
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Only the last tap stays marked.
        if (marker != null) {
            marker.setVisible(false);
        }
        marker = mMap.addMarker(new MarkerOptions().position(latLng));
        // Confirm reads this field, so the latest tap is the one stored.
        selectedLatLng = latLng;
    }
}
