/*
 * Shows an HTML board in a WebView. When a network is present, the board is fetched from the
 * server; otherwise the copy stored in UserPref is used. A successful response is saved to
 * UserPref before it is displayed, so a later offline visit shows the latest board. A server error
 * or failed call falls back to the stored copy and shows an error message or toast.
 */
package com.velrero.salahnearby.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.JsonObject;
import com.velrero.salahnearby.R;
import com.velrero.salahnearby.dialogsAndValidations.L;
import com.velrero.salahnearby.sharedPreferences.UserPref;
import com.velrero.salahnearby.webservices.ApiClient;
import com.velrero.salahnearby.webservices.GeneralInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoardActivity extends AppCompatActivity {

    private WebView webViewBoard;
    private String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.setStatusbar(this);
        setContentView(R.layout.activity_board);
        final LinearLayout layout = findViewById(R.id.main_layout);
        final RelativeLayout relativeLayout = findViewById(R.id.main_content);
        // The insets are returned unchanged after the content layout is padded, so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(layout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                // Pad the content so it stays clear of the system bars and display cutout
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

                relativeLayout.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
        });
        init();
        L.setEvent(this, getClass().getSimpleName());
    }

    public void init() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        webViewBoard = findViewById(R.id.webview);
        // JavaScript is enabled so that scripts in the board HTML can run.
        webViewBoard.getSettings().setJavaScriptEnabled(true);
        TextView txtTitle = toolbar.findViewById(R.id.toolbar_title);
        txtTitle.setText(getString(R.string.title_activity_board));
        // The connectivity check only chooses the path. The call can still fail, and onFailure
        // then shows the stored board.
        if (L.isNetworkConnected(this))
            callBoardService();
        else
            setBoardData(UserPref.getBoard(BoardActivity.this));
    }

    private void callBoardService() {
        try {
            GeneralInterface apiService = ApiClient.getDefaultTokenClient(this).create(GeneralInterface.class);
            Call<JsonObject> call = apiService.getBoardData();
            // The progress dialog is shown before the call is queued and hidden first in both
            // callbacks, so it closes whichever callback runs.
            L.showProgressDialog(this);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    L.hideProgressDialog();
                    // The error body is read before the status check, so the log line includes it
                    // for any status.
                    String errorBody = L.getErrorFromNetwork(response.errorBody());
                    L.networkLog("getBoardData", response, errorBody);
                    // Only 200 and 201 count as success. Any other code shows the stored board and
                    // passes the error body and code to L.handleNetworkError.
                    if (response.code() == 200 || response.code() == 201) {
                        parseBoardData(response.body());
                    } else {
                        setBoardData(UserPref.getBoard(BoardActivity.this));
                        L.handleNetworkError(BoardActivity.this, errorBody, response.code());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    L.hideProgressDialog();
                    setBoardData(UserPref.getBoard(BoardActivity.this));
                    Log.e(TAG, "getBoardData : onFailure - " + t.getMessage());
                    Toast.makeText(BoardActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBoardData(JsonObject board) {
        // A null body does nothing: the dialog is already closed and the WebView keeps what it was
        // showing.
        if(board!=null)
        try{
            // Gson's JsonObject.get returns null when "boards" is missing, and getAsString throws
            // if the value is not a string. Either case reaches the catch, which shows the generic
            // error toast and leaves the stored board unchanged.
            UserPref.saveBoard(BoardActivity.this,board.get("boards").getAsString());
            setBoardData(board.get("boards").getAsString());
        }catch (Exception e){
            Toast.makeText(BoardActivity.this, getResources().getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show();
            Log.e(TAG,"parseBoardData"+e);
        }
    }

    private void setBoardData(String board) {
        // post queues the load on the WebView's UI thread, so callers on any path can use this.
        // The page is given as it is, not as a data URL, so "#" and "%" in it stay text.
        webViewBoard.post(() -> webViewBoard.loadDataWithBaseURL(null, board, "text/html", "utf-8", null));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
