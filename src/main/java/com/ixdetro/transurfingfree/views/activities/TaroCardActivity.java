/*
 * Shows one tarot card's details. A card id, slot position, spread id and picture resource arrive
 * as intent extras, and the card's title, name, description and interpretation are read from
 * DBTaro. The slot's meaning comes from a string array chosen by spread id. The interpretation
 * fills a plain TextView, and the HTML description flows in a FlowTextView beside the picture.
 */
package com.ixdetro.transurfingfree.views.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.persistent.DBTaro;

import java.io.IOException;

import uk.co.deanwild.flowtextview.FlowTextView;

public class TaroCardActivity extends Activity {
	DBTaro dbTaro;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.taro_card);
	    Resources resources = this.getResources();
	    dbTaro = DBTaro.getInstance(getApplicationContext());
	    TextView text_title1 = (TextView)findViewById(R.id.title1);
	    TextView text_title2 = (TextView)findViewById(R.id.title2);
	    TextView text_desc = (TextView)findViewById(R.id.textdesc);
	    
	    
	    // TaroShowKolodaActivity sets these extras. The position is 1-based, and add_pic is a
	    // drawable resource id.
	    Bundle card = getIntent().getExtras();
	    int id_taro = card.getInt("id");
	    int taro_cardn = card.getInt("position");
	    int alignId = card.getInt("align");
	    int add_pic = card.getInt("add_pic");
	    
	    // If the database read throws, the array keeps four null entries, and these feed the views
	    // below.
	    String[] taro = new String[4];
	    try {
			dbTaro.open();
	    	taro = dbTaro.getTaroCard(id_taro);
			dbTaro.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    String align = "";
	    // Spread 1 has no slot meanings, so its title row is hidden. For other spreads the array
	    // taro_align<spread> is indexed by position-1; for example, spread 3 at position 2 reads
	    // taro_align3[1].
	    if(alignId != 1)
	    	 align = resources.getStringArray(resources.getIdentifier(String.format("taro_align%d", alignId), "array", getPackageName()))[taro_cardn-1];
	    else 
	    	text_title1.setVisibility(View.GONE);
		String title = taro[0];
		String name_card = taro[1];
		if (name_card == null) {
			text_title2.setVisibility(View.GONE);
		}
		String desc = taro[2];
		String interpretation = taro[3];
		
		TextView topbar_title = (TextView)findViewById(R.id.topbar_title); 
		Button topbar_close = (Button)findViewById(R.id.topbar_close);
		topbar_title.setText(title);
		
		topbar_close.setOnClickListener(new View.OnClickListener()
        {
         @Override
         public void onClick(View view)
         {
            finish();
         }
        });
		
		text_title1.setText(align);
		text_title2.setText(name_card);
		text_desc.setText(interpretation);
		
		ImageView pic_ad = (ImageView)findViewById(R.id.pic_ad);
		pic_ad.setImageResource(add_pic);
		
		FlowTextView flowTextView = (FlowTextView) findViewById(R.id.ftv);

        Spanned spanned = Html.fromHtml(desc);
        flowTextView. setTextColor(TaroCardActivity.this.getResources().getColor(R.color.colorDark));

        flowTextView.setText(spanned);
        // Copies the size of text_desc so the description and interpretation appear at the same
        // size.
        flowTextView.setTextSize(text_desc.getTextSize());


        
    }	    
}
