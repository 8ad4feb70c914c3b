/*
 * Shows the message thread of either the player's army or its clan, and sends new messages to the
 * recipient held in the static fields of MessagesManager (toId, to, isClan), which other screens
 * share. Each onResume looks up the views again, renders the recipient header and wires the click
 * handlers. It then either shows the empty page, when the army has no id, or fetches the messages
 * through RemoteService. The ViewFlipper shows page 0 while loading. It shows page 1 after a reply
 * with messages or after a failed request, and page 2 when there is nothing to show.
 */
package com.brivofen.gota;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivofen.gota.adapters.MessagesAdapter;
import com.brivofen.gota.dialogs.DialogManager;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MessagesManager;
import com.brivofen.gota.vo.server.Message;
import com.brivofen.gota.vo.server.MessageCount;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagesActivity extends AppCompatActivity {
    private Context context = this;

    /**
     * Last non-empty list received from the server; the item click handler indexes it by row
     * position, so it has to be the same list that the current adapter shows.
     */
    public List<Message> messages;
    /**
     * Both this and adapter are recreated on every non-empty reply, in showMessages.
     */
    public ListView lvMessagesList = null;
    public FrameLayout sendMessageFooter;
    public MessagesAdapter adapter = null;
    private ViewFlipper viewFlipper;

    private TextView tvTotalMessages, tvRecipient;
    private EditText etMessageBody;
    private ImageView btnSend;
    private FrameLayout newMessageContainer;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window; together with hiding the support action bar below,
        // the screen takes the whole display.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_messages);
        getSupportActionBar().hide();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen name "Messages" to Firebase Analytics on every resume.
        mFirebaseAnalytics.setCurrentScreen(this, "Messages", null);
        // Views and header are set up here rather than in onCreate, so each return to this screen
        // re-reads MessagesManager, for example after RanksActivity has chosen a recipient.
        updateUI();
        setClicks();
        // An army with no id has nothing to load: the empty page is shown, the recipient header is
        // hidden and no send handler is attached.
        if (ArmyManager.army.getId() == null) {
            viewFlipper.setDisplayedChild(2);
            newMessageContainer.setVisibility(View.GONE);
        } else {
            // Attaching the send handler also stores btnSend, which sendMessageToServer hides and
            // shows again.
            onSendMessageClick();
            getMessagesFromServer();
        }
    }

    /**
     * With toId set, the header becomes e.g. "To: <b>Name</b>" rendered as HTML and the body field
     * is enabled; with no toId it reads "No Recipient" and typing is disabled. The underlined
     * recipient link is hidden in clan mode. The new-message container is made visible here, and
     * onResume may hide it again right after.
     */
    private void updateUI() {
        sendMessageFooter = (FrameLayout) findViewById(R.id.sendMessageFooter);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        etMessageBody = (EditText) findViewById(R.id.etMessageBody);
        tvRecipient = (TextView) findViewById(R.id.tvRecipient);
        tvRecipient.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        newMessageContainer = (FrameLayout) findViewById(R.id.newMessageContainer);
        newMessageContainer.setVisibility(View.VISIBLE);
        TextView tvTo = (TextView) findViewById(R.id.tvTo);
        if (MessagesManager.toId != null) {
            tvTo.setText(Html.fromHtml("To: <b>" + MessagesManager.to + "</b>"));
        } else {
            tvTo.setText("No Recipient");
        }
        if (MessagesManager.isClan) {
            tvRecipient.setVisibility(View.GONE);
        } else {
            tvRecipient.setVisibility(View.VISIBLE);
        }
        if (MessagesManager.toId != null) {
            etMessageBody.setEnabled(true);
        } else {
            etMessageBody.setEnabled(false);
        }
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The container is looked up again only if updateUI has not already stored it.
     */
    private void setClicks() {
        if (newMessageContainer == null) {
            newMessageContainer = (FrameLayout) findViewById(R.id.newMessageContainer);
        }
        newMessageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In personal mode the player picks a recipient on the ranks screen, which is told
                // through fromMessages that it was opened from here.
                if (!MessagesManager.isClan) {
                    MessagesManager.fromMessages = true;
                    Intent intent = new Intent(MessagesActivity.this, RanksActivity.class);
                    startActivity(intent);
                    Toast.makeText(MessagesActivity.this, "Click on army to send message...", Toast.LENGTH_LONG).show();
                } else {
                    // Points the recipient at the player's clan; the header text is not redrawn
                    // here and only changes on the next updateUI call.
                    MessagesManager.isClan = true;
                    MessagesManager.toId = ArmyManager.clan.getId();
                    MessagesManager.to = ArmyManager.clan.getName();
                }
            }
        });
    }

    /**
     * Asks the messages API for the clan's messages when isClan is set, otherwise for the army's
     * own, and passes isClan along with the id so both cases share one request.
     */
    private void getMessagesFromServer() {
        viewFlipper.setDisplayedChild(0);
        // The literal "FIRST_LOGIN" is sent as the token when the army has none.
        String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        String armyOrClanId = MessagesManager.isClan ? ArmyManager.clan.getId() : ArmyManager.army.getId();
        // Captured when the request is made, so the reply is handled in the mode that was active
        // when it was sent.
        final boolean personal = !MessagesManager.isClan;
        RemoteService.getInstance().getMessagesServiceApi().getMyMessages(accessToken, armyOrClanId, MessagesManager.isClan, new Callback<List<Message>>() {
            @Override
            public void success(List<Message> messages, Response response) {
                // Only the personal list stores its read count: an empty reply stores 0, otherwise
                // the list size, e.g. 7 messages stores 7.
                if (messages.size() == 0) {
                    viewFlipper.setDisplayedChild(2);
                    MessageCount count = new MessageCount(0L);
                    if (personal) MessagesManager.setMessagesCount(count, MessagesActivity.this);
                } else {
                    viewFlipper.setDisplayedChild(1);
                    // Kept in the field so that item clicks index the same list the adapter is
                    // given.
                    MessagesActivity.this.messages = messages;
                    showMessages(MessagesActivity.this.messages);
                    MessageCount count = new MessageCount(MessagesActivity.this.messages.size());
                    if (personal) MessagesManager.setMessagesCount(count, MessagesActivity.this);
                }
            }

            @Override
            public void failure(RetrofitError e) {
                // On failure the list page is shown with whatever adapter it already had, together
                // with a toast.
                viewFlipper.setDisplayedChild(1);
                Toast.makeText(MessagesActivity.this, "Failed to get messages!", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a new MessagesAdapter on each call. setStackFromBottom pins the rows to the bottom,
     * so the last message is the one in view.
     */
    private void showMessages(List<Message> messages) {
        try {
            lvMessagesList = (ListView) findViewById(R.id.messagesList);
            lvMessagesList.setStackFromBottom(true);
            adapter = new MessagesAdapter(
                    MessagesActivity.this,
                    messages);
            lvMessagesList.setAdapter(adapter);
            onItemClick(lvMessagesList);
        } catch (Exception ex) {

        }
    }

    /**
     * In personal mode a tap asks whether to write to the other party of that message. Confirming
     * stores that party as the recipient and redraws the header through updateUI. In clan mode a
     * tap shows no dialog.
     */
    private void onItemClick(final ListView lvMessagesList) {
        if (lvMessagesList == null) return;

        lvMessagesList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            final int position, long id) {
                        if (messages == null) return;
                        GeneralDialogCallBack cb = new GeneralDialogCallBack() {
                            @Override
                            public void onOk() {
                                // Disabled first; updateUI then enables it again when the toId
                                // chosen below is not null.
                                etMessageBody.setEnabled(false);
                                if (!MessagesManager.isClan) {
                                    // The other party is chosen by who sent the message: one from
                                    // this army to army B makes B the recipient, and one from B to
                                    // this army makes B the recipient too.
                                    if (messages.get(position).getFromId().equals(ArmyManager.army.getId())) {
                                        MessagesManager.toId = messages.get(position).getToId();
                                        MessagesManager.to = messages.get(position).getTo();
                                    } else {
                                        MessagesManager.toId = messages.get(position).getFromId();
                                        MessagesManager.to = messages.get(position).getFrom();
                                    }
                                    MessagesManager.isClan = false;
                                } else {
                                    MessagesManager.isClan = true;
                                    MessagesManager.toId = ArmyManager.clan.getId();
                                    MessagesManager.to = ArmyManager.clan.getName();
                                }
                                updateUI();
                            }

                            @Override
                            public void onCancel() {

                            }
                        };

                        // Same test as in onOk: the dialog names the recipient for the player's
                        // own messages and the sender for incoming ones.
                        if (!MessagesManager.isClan) {
                            if (messages.get(position).getFromId().equals(ArmyManager.army.getId())) {
                                DialogManager.showGeneralDialog(MessagesActivity.this, getLayoutInflater(), "Message", "Would like to message " + messages.get(position).getTo() + "?",
                                        "The message is private and will only be visible to the recipient", true, cb);
                            } else {
                                DialogManager.showGeneralDialog(MessagesActivity.this, getLayoutInflater(), "Message", "Would like to message " + messages.get(position).getFrom() + "?",
                                        "The message is private and will only be visible to the recipient", true, cb);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Rejects only an empty body; a body made only of spaces is sent. While the request runs the
     * send button is hidden, so it cannot be tapped to start a second request. The body goes to
     * MessagesManager.toId from this army, as a clan message or a personal one depending on
     * isClan.
     */
    private void sendMessageToServer() {
        if (etMessageBody.getText().toString().isEmpty()) {
            Toast.makeText(MessagesActivity.this, "Message is empty", Toast.LENGTH_LONG).show();
            return;
        }
        // The keyboard is hidden through the focused view's window token; with no focused view
        // this step is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        String accessToken = ArmyManager.army.getAccessToken() == null ? "FIRST_LOGIN" : ArmyManager.army.getAccessToken();
        btnSend.setVisibility(View.GONE);
        RemoteService.getInstance().getMessagesServiceApi().sendMessage(accessToken,
                ArmyManager.army.getId(),
                MessagesManager.toId,
                etMessageBody.getText().toString(),
                MessagesManager.isClan,
                new Callback<Message>() {
                    @Override
                    public void success(Message message, Response response) {
                        Toast.makeText(MessagesActivity.this, "Message sent successfully!", Toast.LENGTH_LONG).show();
                        // The field is cleared and the thread reloaded so the new message appears
                        // in the list; the button comes back whether sending succeeds or fails.
                        etMessageBody.setText("");
                        getMessagesFromServer();
                        btnSend.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void failure(RetrofitError e) {
                        Toast.makeText(MessagesActivity.this, "Failed to send message!", Toast.LENGTH_LONG).show();
                        btnSend.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Runs on every resume with an army id and replaces the previous listener on the same button.
     */
    private void onSendMessageClick() {
        try {
            btnSend = (ImageView) findViewById(R.id.btnSend);
            btnSend.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendMessageToServer();
                        }
                    }
            );
        } catch (Exception ex) {

        }
    }
}
