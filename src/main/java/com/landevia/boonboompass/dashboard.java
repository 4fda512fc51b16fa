/*
 * The signed-in landing screen: one shared click listener sends its two buttons to My account or
 * to the benefit web page, each with a slide-in transition.
 */
package com.landevia.boonboompass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The signed-in hub: opens My account and the benefit page. */
public class dashboard extends BaseActivity {

    View.OnClickListener mClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_my_account) {
                startActivity(new Intent(getActivity(), MyAccount.class));
                // Called right after startActivity, so the new screen slides in from the right and
                // this one slides out to the left.
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else if (v.getId() == R.id.btn_benefit) {
                // The benefit page reads its start address and its title bar text from the tag_url
                // and tag_title extras.
                Intent i = new Intent(getActivity(), ExclusiveBenifitActivity.class);
                i.putExtra("tag_url", "http://app-server.example/hub/shanghai");
                i.putExtra("tag_title", getString(R.string.benefit_title));
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        findViewById(R.id.btn_my_account).setOnClickListener(mClickListner);
        findViewById(R.id.btn_benefit).setOnClickListener(mClickListner);
    }
}
