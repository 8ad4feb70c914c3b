/*
 * Shows the army's own clan: it loads the clan from the server, or uses ArmyManager.clan when one
 * is held and DirtyManager.updateMyClan is clear, then fills the header fields and the members
 * list. It also wires taps for clan messages, the about text, leaving, and throwing a member out.
 * ArmyManager and DirtyManager hold the state shared with the other clan screens: a load stores
 * the clan in ArmyManager.clan, while leave and throw set updateClans and updateMyClan so the clan
 * list and this screen fetch again later. Every server call sends the army's access token, or
 * "FIRST_LOGIN" when it has none. Leaving, throwing a member and a failed load all end by going
 * back.
 */
package com.brivofen.gota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.brivofen.gota.adapters.RanksItemAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.CountriesManager;
import com.brivofen.gota.storage.DirtyManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.vo.client.CountryDescriptor;
import com.brivofen.gota.vo.server.ArmyItem;
import com.brivofen.gota.vo.server.Clan;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClanHQActivity extends AppCompatActivity{

   /**
    * Replaced by a new adapter on every populateListView call.
    */
   private RanksItemAdapter rankItemsAdapter = null;

    private ViewFlipper viewFlipper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_clan_hq);
        // hide() is called on the support action bar directly, so the activity's theme must supply
        // one or this line throws.
        getSupportActionBar().hide();

        // set vars
        viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);

        // The click handlers set here read ArmyManager.clan when clicked, not when wired. If the
        // fetch is still pending, clan may still be null at that moment: the messages and about
        // taps then do nothing, and leaving goes by the army's own clan id.
        getClanFromServer();
        setClicks();
        scrollToTop();
    }


    /**
     * Fetches when updateMyClan is set or no clan is held, and otherwise draws the held clan at
     * once. Both paths call updateUI and then populateListView on the same object that sits in
     * ArmyManager.clan, which updateUI depends on because it reads the founder id from
     * ArmyManager.clan rather than from its argument. Nothing here clears updateMyClan, so while
     * it stays set each visit fetches again.
     */
    private void getClanFromServer()
    {
        // get access token
        String accessToken = ArmyManager.army.getAccessToken()==null? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();

        if (DirtyManager.updateMyClan || ArmyManager.clan == null) {

            // send request to server
            RemoteService.getInstance().getClansServiceApi().getClan(accessToken, ArmyManager.army.getClanId(), new Callback<Clan>() {
                @Override
                public void success(Clan clan, Response response) {

                    // save the clan in manager
                    ArmyManager.clan = clan;
                    updateUI(clan);
                    populateListView(ArmyManager.clan.getMembers());
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed load leaves the screen, since every field here depends on the clan.
                    Toast.makeText(ClanHQActivity.this, "Error getting clan details!", Toast.LENGTH_LONG).show();
                    ClanHQActivity.this.onBackPressed();
                }
            });
        }else {
            updateUI(ArmyManager.clan);
            populateListView(ArmyManager.clan.getMembers());
        }
    }


    /**
     * Only fills views; the flag image is set only when the symbol code maps to a known country,
     * otherwise the layout's image stays.
     */
    private void updateUI(Clan clan){

        TextView tvMessages = (TextView) this.findViewById(R.id.messages);
        tvMessages.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // underline
        TextView tvAbout = (TextView) this.findViewById(R.id.about);
        tvAbout.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        ImageView imageView = (ImageView) this.findViewById(R.id.clanImage);
        CountryDescriptor countryDescriptor = CountriesManager.getCountryByISO(clan.getSymbolCode());
        if (countryDescriptor != null) {
            imageView.setImageResource(countryDescriptor.getFlag());
        }

        // update title
        TextView clanTitle = (TextView)this.findViewById(R.id.clanTitleValue);
        // The founder title needs a non-null founder id equal to the army's id; a null founder id
        // gives the member title.
        if (ArmyManager.clan.getFounderId()!= null && ArmyManager.clan.getFounderId().equals(ArmyManager.army.getId())){
            clanTitle.setText(clan.getName() + " Clan Founder");
        }else{
            clanTitle.setText(clan.getName() + " Clan Member");
        }

        // update details
        TextView clanName =  (TextView)this.findViewById(R.id.clanName);
        clanName.setText(clan.getName().toUpperCase());

        TextView clanRank =  (TextView)this.findViewById(R.id.clanRankValue);
        clanRank.setText(String.valueOf(clan.getRank()));

        TextView clanWorth =  (TextView)this.findViewById(R.id.worthValue);
        clanWorth.setText(String.valueOf(clan.getWorth()));

        TextView founder =  (TextView)this.findViewById(R.id.founderValue);
        founder.setText(clan.getFounder());

        TextView members =  (TextView)this.findViewById(R.id.membersValue);
        int managers = (clan.getManagers()!=null)? clan.getManagers().size() : 0;
        int clanMembers = (clan.getMembers() != null) ? clan.getMembers().size(): 0;
        // Members and managers are counted together against a fixed 10, a missing list counting as
        // 0: 3 members and 1 manager show "4/10".
        members.setText((clanMembers + managers) + "/" + 10);

        // set clicks for buttons
        Button btnBack = (Button) this.findViewById(R.id.btnBack);
        // Wired here rather than in setClicks, so this button gets its listener only once a clan
        // has been drawn.
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ClanHQActivity.this.onBackPressed();
            }
        });
    }

    /**
     * These listeners are set once in onCreate and look up ArmyManager.clan only when tapped.
     */
    private void setClicks() {

        // show clan messages
        LinearLayout showMessagesButton = (LinearLayout)this.findViewById(R.id.showMessages);
        showMessagesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The 24-hour wait below applies only when a join date is recorded (non-zero), the
                // clan has a founder id and the army is not the founder; every other case opens
                // messages directly.
                if (ArmyManager.clan == null) return;

                // verify the army in for more than 24 hours, or you are the leader
                if (ArmyManager.army.getJoinedClanDate() != 0 &&
                        ArmyManager.clan.getFounderId() != null &&
                        !ArmyManager.clan.getFounderId().equals(ArmyManager.army.getId())) {

                    // Whole hours since joining, floored by integer division: joining 5.5 hours
                    // ago gives 19800 seconds, 5 hours, and "19 hours left!"; at 23.9 hours it is
                    // 23 hours and "1 hours left!".
                    long now = System.currentTimeMillis();
                    long seconds = (now - ArmyManager.army.getJoinedClanDate())/1000;
                    long hours = seconds/3600;
                    if (hours < 24){
                        GeneralDialogCallBack gdcb = new GeneralDialogCallBack() {
                            @Override
                            public void onOk() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                        // Both callbacks are empty, so the dialog only informs and the messages
                        // screen is not opened.
                        DialogManager.showGeneralDialog(ClanHQActivity.this, getLayoutInflater(), "Clan Messages", "New members will be able to see the clan messages only after 24 hours", String.format("%s hours left!",24 - hours), false, gdcb);
                    }else
                    {
                        gotoMessages();
                    }
                }else
                {
                    gotoMessages();
                }
            }

            // The intent carries no extras; the clan id, its name and the clan flag are left in
            // MessagesManager's static fields before the messages screen starts.
            private void gotoMessages()
            {
                MessagesManager.toId = ArmyManager.clan.getId();
                MessagesManager.to = ArmyManager.clan.getName();
                MessagesManager.isClan = true;
                Intent intent = new Intent(ClanHQActivity.this, MessagesActivity.class);
                startActivity(intent);
            }
        });

        // show about
        LinearLayout showAboutButton = (LinearLayout)this.findViewById(R.id.aboutContainer);
        showAboutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ArmyManager.clan == null) return;
                // Shows the held clan's about text; the positive button only closes the dialog.
                new AlertDialog.Builder(ClanHQActivity.this)
                        .setTitle("About Clan")
                        .setMessage(ArmyManager.clan.getAbout())
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // leave the clan
        TextView leaveButton = (TextView)this.findViewById(R.id.btnLeave);
        leaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // get access token
                String accessToken = ArmyManager.army.getAccessToken()==null? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
                // The request body is a fresh Clan whose one member entry carries only the army's
                // id, naming who leaves; the clan id is taken from the army record.
                final Clan clan = new Clan();
                List<ArmyItem> members = new ArrayList<ArmyItem>();
                ArmyItem item = new ArmyItem();
                item.setId(ArmyManager.army.getId());
                members.add(item);
                clan.setMembers(members);

                // send request to server
                RemoteService.getInstance().getClansServiceApi().updateClan(accessToken,ArmyManager.army.getClanId(), "LEAVE", clan, new Callback<Clan>() {
                    @Override
                    public void success(Clan clan, Response response) {
                        // Clears every local trace of membership, marks both the clan list and
                        // this clan dirty, and saves the army before going back. The Clan passed
                        // to this callback is not used.
                        ArmyManager.army.setClanId(null);
                        ArmyManager.clan = null;
                        ArmyManager.clanItems = null;
                        DirtyManager.updateClans = true;
                        DirtyManager.updateMyClan = true;
                        ArmyManager.saveArmyOnLocal(ClanHQActivity.this);
                        ClanHQActivity.this.onBackPressed();
                        Toast.makeText(ClanHQActivity.this, "You left the clan successfully!", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure nothing local changes and the screen stays open.
                        Toast.makeText(ClanHQActivity.this, "Error Leaving clan!", Toast.LENGTH_LONG).show();
                    }
                });

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clan_hq, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A null member list returns early, leaving the list view as it was. The adapter is built over
     * ArmyManager.clan's member list, so row positions match the indexes onItemClick reads from
     * that list.
     */
    private void populateListView(List<ArmyItem> armyItems)
    {
        if (armyItems ==null) return;

        ListView ranksListView = (ListView)findViewById(R.id.membersListView);
        rankItemsAdapter = new RanksItemAdapter(this, armyItems);
        ranksListView.setAdapter(rankItemsAdapter);
        rankItemsAdapter.notifyDataSetChanged();
        onItemClick(ranksListView);
    }

    /**
     * Rewired on every populateListView call; each tap looks the member up by position in
     * ArmyManager.clan.
     */
    private void onItemClick(ListView listView)
    {
        if (listView == null) return;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {

                // verify you are founder and not clicking on yourself
                final ArmyItem armyItem = ArmyManager.clan.getMembers().get(position);
                // Only a matching founder id or a null founder id gets past this check, and
                // tapping one's own row always stops.
                if (ArmyManager.clan.getFounderId() != null && !ArmyManager.clan.getFounderId().equals(ArmyManager.army.getId())) {
                    return;
                } else if (ArmyManager.army.getId().equals(armyItem.getId())) {
                    return;
                }

                // throw member dialog
                GeneralDialogCallBack gdcb = new GeneralDialogCallBack() {
                    @Override
                    public void onOk() {
                        // get access token
                        String accessToken = ArmyManager.army.getAccessToken()==null? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
                        // Throwing reuses the LEAVE action, with a body naming only the tapped
                        // member's id, sent against the held clan's id.
                        final Clan clan = new Clan();
                        List<ArmyItem> members = new ArrayList<ArmyItem>();
                        ArmyItem item = new ArmyItem();
                        item.setId(armyItem.getId());
                        members.add(item);
                        clan.setMembers(members);

                        // send request to server
                        RemoteService.getInstance().getClansServiceApi().updateClan(accessToken,ArmyManager.clan.getId(), "LEAVE", clan, new Callback<Clan>() {
                            @Override
                            public void success(Clan clan, Response response) {
                                // The held clan is not edited; the dirty flags make the next visit
                                // here and to the clan list fetch again.
                                DirtyManager.updateClans = true;
                                DirtyManager.updateMyClan = true;
                                ClanHQActivity.this.onBackPressed();
                                Toast.makeText(ClanHQActivity.this, "Member was thrown successfully!", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(ClanHQActivity.this, "Error throwning member!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                };
                // Only the dialog's OK path sends the request; cancel does nothing.
                DialogManager.showGeneralDialog(ClanHQActivity.this, getLayoutInflater(), "Throw Member", "Would like to throw " + armyItem.getName() + "?", "This member will not be able to see the clan messages.", true, gdcb);

            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void scrollToTop() {
    }

}
