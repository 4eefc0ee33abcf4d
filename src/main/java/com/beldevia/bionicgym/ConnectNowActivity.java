/*
 * Shows a connect-device screen whose toolbar has an up arrow. The connect button opens
 * MainActivity and closes this screen, and the up arrow just closes it.
 */
package com.beldevia.bionicgym;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ConnectNowActivity extends AppCompatActivity{
    private AppCompatTextView notifications_title, list_of_notifications, treatment_status, treatment_error, upgrade_pro;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_connect_device_layout);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // finish() runs right after startActivity, so this screen leaves the back stack and
        // pressing back in MainActivity does not come back here.
        findViewById(R.id.connect_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ConnectNowActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate reports this id. Finishing returns to the screen
            // that started this one, and returning true keeps the superclass from handling the
            // item.
            case android.R.id.home:
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }
}
