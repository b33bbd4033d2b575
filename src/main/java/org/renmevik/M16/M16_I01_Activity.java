/*
 * Hosts the action-list fragment. On a fresh start it builds the fragment from the hospital and
 * account extras, with a missing account becoming an empty string, and places it in the container.
 * After recreation it takes back the fragment the manager restored instead of adding a second one.
 */
package org.renmevik.M16;

import android.content.Intent;
import android.os.Bundle;

import org.renmevik.M16.M16_Fragment.F_F16_Action_List;
import org.renmevik.imageupload.R;
import org.renmevik.util.view.AppCompatActivityParent;

/**
 * The upload screen: the header bar and F_F16_Action_List for the hospital (and account) it is
 * started with. Permission grants (doAction) and activity results (scanner, picker) go on to the
 * fragment.
 */
public class M16_I01_Activity extends AppCompatActivityParent {
    public F_F16_Action_List fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m16_i01_activity);
        findHeaderView();
        if (savedInstanceState == null) {
            String account = getIntent().getStringExtra("account");
            fragment = F_F16_Action_List.newInstance(getIntent().getStringExtra("hospital"),
                    account != null ? account : "");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.m16_container, fragment)
                    .commit();
        } else {
            // This can be null if no fragment was restored, which is why both forwarding methods
            // check for null.
            fragment = (F_F16_Action_List) getSupportFragmentManager().findFragmentById(R.id.m16_container);
        }
    }

    @Override
    public void doAction(int requestCode) {
        if (fragment != null) {
            fragment.goActionFromParent(requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter starts the picker through this activity, so results arrive here first and
        // must be passed on to the fragment.
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
