/*
 * Shows one page of an intro guide, with the image resource passed in the arguments as a full
 * background. The page created with position 2 also reveals an animated enter button. Tapping it
 * stores the installed version code under version_code in shared preferences and finishes the host
 * activity. Pages built with the one-argument factory never show the button.
 */
package com.telvalor.www.yuinapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.telvalor.www.yuinapp.R;
import com.telvalor.www.yuinapp.comment.Define;
import com.telvalor.www.yuinapp.utils.SharePreferenceHelp;

public class AppGuidFragment extends Fragment {

    public static final String KEY_IMAGE = "image_key";
    public static final String KEY_POSITION = "image_pos";

    /**
     * Kept as a field so the inflated view stays reachable after onCreateView returns.
     */
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_guid, container, false);
        Bundle args = getArguments();
        // Without arguments or an image key, the plain layout is returned with no background and
        // no button.
        if (args != null) {
            if (args.containsKey(KEY_IMAGE)) {
                int image = args.getInt(KEY_IMAGE);
                rootView.findViewById(R.id.bg_img).setBackgroundResource(image);
                if (args.containsKey(KEY_POSITION)) {
                    int position =  args.getInt(KEY_POSITION);
                    // Only position 2 gets the button; the index is whatever the caller passed to
                    // newInstance.
                    if(position == 2){
                        final Button btn = (Button)rootView.findViewById(R.id.btn_in);
                        btn.setVisibility(View.VISIBLE);
                        btn.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.buttom_to_top));
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The stored value is the installed version code, or -1 if it
                                // can't be read, and it is written before the activity finishes.
                                SharePreferenceHelp.getInstance(getActivity()).setIntValue("version_code",Define.getVerCode(getActivity()));
                                getActivity().finish();
                            }
                        });
                    }
                }
            }
        }
        return rootView;
    }

    /**
     * Leaves out the position, so a page made here never shows the enter button.
     */
    public static AppGuidFragment newInstance(int resourceId) {
        AppGuidFragment fragment = new AppGuidFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE, resourceId);
        fragment.setArguments(args);
        return fragment;
    }

    public static AppGuidFragment newInstance(int resourceId, int pos) {
        AppGuidFragment fragment = new AppGuidFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE, resourceId);
        args.putInt(KEY_POSITION, pos);
        fragment.setArguments(args);
        return fragment;
    }


}
