/*
 * Renders one onboarding page: the "step" argument chooses the description text and screenshot,
 * and Glide draws the image fitted and cross-faded.
 */
package com.pelviria.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelviria.R;

public class FragmentOnboard extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboard, container, false);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        TextView tv = (TextView) view.findViewById(R.id.tvDescription);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image only shows a fixed short toast.
                Toast.makeText(getActivity(), "IV CLICK", Toast.LENGTH_SHORT).show();
            }
        });

        // The fragment must be created with arguments; without a "step" key, getInt returns 0.
        int step = getArguments().getInt("step");
        String desc = "";
        // These defaults cover steps outside 1 to 5. For example, step 0 shows an empty
        // description over screen1_small.
        int image = R.drawable.screen1_small;
        // Steps map to screenshots out of numeric order; step 2, for example, shows screen5_small.
        switch (step) {
            case 1:
                desc = getString(R.string.onboard_step_1);
                image = R.drawable.screen1_small;
                break;
            case 2:
                desc = getString(R.string.onboard_step_2);
                image = R.drawable.screen5_small;
                break;
            case 3:
                desc = getString(R.string.onboard_step_3);
                image = R.drawable.screen2_small;
                break;
            case 4:
                desc = getString(R.string.onboard_step_4);
                image = R.drawable.screen3_small;
                break;
            case 5:
                desc = getString(R.string.onboard_step_5);
                image = R.drawable.screen4_small;
                break;
        }

        tv.setText(desc);
        // Glide.with(this) ties the load to this fragment's lifecycle.
        Glide.with(this)
                .load(image)
                .fitCenter()
                .crossFade()
                .into(iv);

        return view;
    }
}
