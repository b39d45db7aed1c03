/*
 * Shows a tabbed detail screen whose pages come from SectionsPagerAdapter, with tabs bound to the
 * ViewPager, and sends the user back to MainSubActivity both from the home menu item and on back
 * press.
 */
package com.telvevex.gyeonggilocalcurrency;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telvevex.gyeonggilocalcurrency.UI.SectionsPagerAdapter;

public class DetailsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), this);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs_detail);
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            getMenuInflater().inflate(R.menu.map_menu, menu);
        }catch (Exception ignored){}
        // True is returned even if inflation failed, so the menu is still shown, possibly empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            int id = item.getItemId();
            if(id == R.id.map_menu_go_home){
                // MainSubActivity is started without finishing this activity, so this screen stays
                // on the back stack.
                Intent intent = new Intent(this, MainSubActivity.class);
                startActivity(intent);
            }
        }catch (Exception ignored){}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super runs first, which finishes this activity, and then MainSubActivity is started in
        // its place.
        super.onBackPressed();
        try{
            Intent intent = new Intent(this, MainSubActivity.class);
            startActivity(intent);
        }catch (Exception ignored){}
    }
}
