package lanrotix.discolight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import lanrotix.discolight.Activity2.DanceActivityTorchAfapps4u;
import lanrotix.discolight.Activity2.PoliceLightActivityTorchAfapps4u;

/**
 * Launcher screen. The main screen returns here by starting a new Splash, so this one closes when
 * it opens the main screen; the dance and police screens return to it with back.
 */
public class Splash extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.dance).setOnClickListener(this);
        findViewById(R.id.police).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                startActivity(new Intent(this, CMainActivity.class));
                finish();
                break;
            case R.id.dance:
                startActivity(new Intent(this, DanceActivityTorchAfapps4u.class));
                break;
            case R.id.police:
                startActivity(new Intent(this, PoliceLightActivityTorchAfapps4u.class));
                break;
        }
    }
}
