package com.coloros.bootreg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.heytap.lab.base.R;

/**
 * Stand-in for the statement page of the device's boot-registration app (a system app of the
 * vendor's devices, com.coloros.bootreg, not rebuilt here), which shows the statement an app asks
 * for by the extra statement_intent_flag. It is a plain page titled with the policy's name that
 * shows the flag it received. Nothing declares it: the host installs it as com.coloros.bootreg's
 * activity for both statement page actions (RingtoneHost.statementPage).
 */
public class StatementPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.personal_msa_policy_olab);
        TextView flag = new TextView(this);
        flag.setText("statement_intent_flag: " + getIntent().getIntExtra("statement_intent_flag", 0));
        setContentView(flag);
    }
}
