/*
 * Shows a contact list built from two titled blocks, "Friends" and "Popular accounts". Each block
 * is rendered by a ContactListSection, and both share one SectionedRecyclerViewAdapter. A skip
 * button leaves for HomeActivity. Butter Knife fills the recyclerView field and wires the skip
 * click.
 */
package com.solletra.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solletra.HomeActivity;
import com.solletra.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public class ContactActivity extends AppCompatActivity {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968638);
        setTitle(2131362140);

        // Must come after setContentView, because the binding looks up recyclerView and the skip
        // button in the inflated content view.
        ButterKnife.bind(this);

        SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
        sectionAdapter.addSection(new ContactListSection("Friends"));
        sectionAdapter.addSection(new ContactListSection("Popular accounts"));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(sectionAdapter);
    }

    @OnClick(R.id.skip)
    public void onSkip(View view) {
        // Finishing first takes this screen off the back stack, so pressing Back from the home
        // screen does not return here.
        finish();
        startActivity(new Intent(this, HomeActivity.class));
    }
}
