/*
 * Hosts a single fragment chosen by the TabModel passed in the Model extra, together with the
 * IsReturnResult flag and the TagBundle extra. onCreate reads these, then initFragment creates the
 * model's fragment and hands it an arguments bundle. The current fragment registers itself through
 * setSelectedFragment, so back presses and permission results reach it first.
 */
package app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lidroid.xutils.util.LogUtils;

import mainUI.AppActivity;
import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

import model.TabModel;

public class AutoFragment extends AppActivity implements AppFragment.BackHandledInterface {

    @Override
    public void setSelectedFragment(AppFragment selectedFragment) {
        this.mFragment=selectedFragment;
    }

    /**
     * Set by the fragment through BackHandledInterface; it is null until then.
     */
    private AppFragment mFragment;

    @Override
    public void onBackPressed() {
        // The fragment may consume back itself; otherwise a back stack entry is popped, and the
        // activity closes only when the stack is empty.
        if(mFragment==null || !mFragment.onBackPressed()){
            if(getSupportFragmentManager().getBackStackEntryCount()==0){
                super.onBackPressed();
            }else{
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mFragment != null) mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    TabModel model;
    public boolean IsReturnResult = false;

    Bundle TagBundle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRunSignalrService(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_fragment);
        try {
            // Missing extras or a missing Model leave model null; initFragment then throws on it
            // and its catch logs the error, so no fragment is shown.
            model = (TabModel)getIntent().getExtras().get("Model");
            setTitle(model.name);
        }catch (Exception ex){
            model = null;
        }
        try {
            IsReturnResult =  getIntent().getExtras().getBoolean("IsReturnResult");
        }catch (Exception ex){
            LogUtils.e(""+ex.getMessage());
        }
        try {
            TagBundle =  getIntent().getBundleExtra("TagBundle");
        }catch (Exception ex){
            LogUtils.e(""+ex.getMessage());
        }
        setTitleDisplay(false);
        initFragment(model);
    }

    public void initFragment( TabModel tab){
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();

        try
        {
            // The value from the model's getFragment is instantiated with newInstance and cast to
            // a support Fragment.
            Fragment fragmentObj=(Fragment)tab.getFragment().newInstance();

            Bundle mBundle=new Bundle();
            mBundle.putString("Title", tab.name);
            mBundle.putString("Url", tab.htmlUrl);
            mBundle.putBundle("TagBundle", TagBundle);
            // The Apps and People tabs, matched by code or Chinese name, get a title, a back
            // button and IsReturnResult; AppSet's picker takes this branch with the flag true.
            // Html tabs hide the title and back button, other tabs show both, and IM also turns
            // off the IM hint.
            if (tab.code.equalsIgnoreCase("Apps") || tab.name.equalsIgnoreCase("应用")) {
                mBundle.putBoolean("IsShowTitle", true);
                mBundle.putBoolean("IsShowBtnBack", true);
                mBundle.putBoolean("IsReturnResult", IsReturnResult);
            }else if (tab.code.equalsIgnoreCase("People") || tab.name.equalsIgnoreCase("联系人")) {
                mBundle.putBoolean("IsShowTitle", true);
                mBundle.putBoolean("IsShowBtnBack", true);
                mBundle.putBoolean("IsReturnResult", IsReturnResult);
            } else
            {
                if (tab.type.equalsIgnoreCase("html")) {
                    mBundle.putBoolean("IsShowTitle", false);
                    mBundle.putBoolean("IsShowBtnBack", false);
                }
                else
                {
                    if (tab.code.equalsIgnoreCase("IM"))
                    {
                        setIsImHint(false);
                    }
                    mBundle.putBoolean("IsShowTitle", true);
                    mBundle.putBoolean("IsShowBtnBack", true);
                }
            }
            fragmentObj.setArguments(mBundle);

            // The fragment replaces whatever fills fragment_main, without adding a back stack
            // entry.
            transaction.replace(R.id.fragment_main, fragmentObj);
            transaction.commit();
        }catch (Exception e)
        {
            LogUtils.e(""+e.getMessage());
        }
    }
}
