/*
 * Shows one animal's picture as a stretched image and, on tap, asks the host ActAnimal to play the
 * voice once its previous playback is over. The constructor stores the Animal both in a field and
 * as the serializable "animal" argument. onCreate reads it back from the arguments, so a fragment
 * made with the no-argument constructor must already carry that argument.
 */
package com.norsario.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsario.ui.act.ActAnimal;
import com.norsario.ui.data.Animal;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AnimalFragment extends Fragment {
    private Animal animal;
    @SuppressLint("ValidFragment")
    public AnimalFragment(Animal animal) {
        this();
        this.animal = animal;
        // Kept in the arguments too, for a fragment that the system rebuilds with no arguments.
        Bundle args = new Bundle();
        args.putSerializable("animal", animal);
        setArguments(args);
    }

    public AnimalFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animal = (Animal) getArguments().getSerializable("animal");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The Animal's image path is appended to a fixed host prefix, and ImageLoader loads the
        // result into the view, stretched by FIT_XY.
        ImageLoader.getInstance().displayImage("http://d.edu-app.example" + animal.getImage(), image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be ActAnimal. While currentPlayedOnceOver
                // is false, taps are ignored.
                ActAnimal activity = (ActAnimal) getActivity();
                if (activity.currentPlayedOnceOver) {
                    activity.playVoice();
                }
            }
        });
        return image;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
