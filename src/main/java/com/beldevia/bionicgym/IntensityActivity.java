package com.beldevia.bionicgym;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.beldevia.bionicgym.models.RunningWorkoutModel;
import com.beldevia.bionicgym.models.TreatmentChildListModel;

/**
 * Shows the treatment row it is started with ("data", "position"). Start saves it as the running
 * workout and returns RESULT_OK; Back returns RESULT_CANCELED.
 */
public class IntensityActivity extends AppCompatActivity {

    private TreatmentChildListModel treatmentChildListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intensity);
        setResult(RESULT_CANCELED);
        treatmentChildListModel = (TreatmentChildListModel) getIntent().getSerializableExtra("data");
        ((AppCompatTextView) findViewById(R.id.title_textview)).setText(treatmentChildListModel.getTrtDesc());
        ((AppCompatTextView) findViewById(R.id.description_textview)).setText(treatmentChildListModel.getTrtDuration() + " min");

        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RunningWorkoutModel runningWorkoutModel = new RunningWorkoutModel();
                runningWorkoutModel.setTreatmentChildListModel(treatmentChildListModel);
                PreferencesUtility.saveObjectSp(IntensityActivity.this, "workout", runningWorkoutModel);
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }
}
