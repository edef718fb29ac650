/*
 * Lays out a tarot spread chosen by the incoming id, deals a random card into each slot, and opens
 * TaroCardActivity for a tapped slot. The spread id picks both the layout and the number of slots.
 * initCards finds each slot view by name and deals from a fresh 78-card list without putting cards
 * back. It records each slot's card number and drawable in arrays that onClick reads through the
 * slot's tag. The new-spread button reruns initCards, and the info button shows an instruction
 * dialog.
 */
package com.ixdetro.transurfingfree.views.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixdetro.transurfingfree.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TaroShowKolodaActivity extends AppCompatActivity implements View.OnClickListener {
	private RelativeLayout[] taro_card;
	private RelativeLayout ll_hide;
    private boolean inCard;
    /**
     * Spread ids start at 1 after the increment in onCreate. The deck holds 78 cards.
     */
    private final int CARD_MGNOVENN = 1, 
    		          CARD_OBWEN    = 2,
    		          CARD_ROMB     = 3,
    		          CARD_PTICA    = 4,
    		          CARD_KLUCH    = 5,
    		          CARD_ZERKALO  = 6,
    		          CARD_KREST 	= 7,
    		          COUNT_CARD    = 78;
	private int[] taro_num,taro_pic;
	private int arrLenght, taro_id;
	private String taro_title;
	protected AlertDialog alertDialog=null;
	private List<Integer> randList;
	
	private Resources resources;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        resources = getResources();
        
        taro_id = getIntent().getIntExtra("id", 0);
        // The extra is 0-based, so adding one maps it onto the spread constants; for example, an
        // extra of 0 gives the single-card spread with one slot.
        taro_id++;
        if(taro_id == CARD_MGNOVENN) { 
        	setContentView(R.layout.taro_item_mgnov);         					//1
        	arrLenght = 1;
        }else if(taro_id == CARD_OBWEN) {  
        	setContentView(R.layout.taro_item_obwen);         					//2
        	arrLenght = 4;
        }else if(taro_id == CARD_ROMB) { 
        	setContentView(R.layout.taro_item_krest);         					//3
        	arrLenght = 5;
        }else if(taro_id == CARD_PTICA){ 
        	setContentView(R.layout.taro_item_ptica);         	//4
        	arrLenght = 7;
        }else if(taro_id == CARD_KLUCH){  
            setContentView(R.layout.taro_item_kluch);         				//5
            arrLenght = 8;
        }else if(taro_id == CARD_ZERKALO) { 
            setContentView(R.layout.taro_item_zerkalo);       				//6
            arrLenght = 12;
        }else if(taro_id == CARD_KREST) { 
        	setContentView(R.layout.taro_item_kelt);
        	arrLenght = 10;
        }
        	
        
        TextView text_title = (TextView)findViewById(R.id.topbar_title);
        text_title.setText(getIntent().getStringExtra("title"));
        text_title.setTextColor(resources.getColor(R.color.bereza));


        
        // Both arrays are sized by the spread's slot count, which must equal the number of
        // taro_card<n> views in the chosen layout.
        taro_num = new int[arrLenght];
        taro_card = new RelativeLayout[arrLenght];
        initCards();

//гадание
        Button topbar_new = (Button)findViewById(R.id.topbar_new);
        topbar_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initCards();
            }
        });

//инструкция
        ImageView but_info = (ImageView) findViewById(R.id.taro_but_info);
        but_info.setOnClickListener(this);
     }


    protected void newAlign() {
    	randList = new ArrayList<>();
		for(int i = 1; i <= COUNT_CARD; i++)
			randList.add(i);
    	for (int i = 0; i < taro_card.length; i ++){
    		taro_card[i].setBackgroundColor(Color.BLACK);
    	}
    }
    
    private void initCards(){

		// The list is refilled with 1 to 78 on each deal, so a new spread can reuse any card while
		// no card repeats within one spread.
		randList = new ArrayList<>();
		for(int i = 1; i <= COUNT_CARD; i++)
			randList.add(i);
    
        
    	taro_pic = new int[taro_card.length]; 
        for(int i=0; i<taro_card.length ; i++) {
        	
        	// Slot views are found by the names taro_card1, taro_card2 and so on. The tag holds
        	// the 0-based slot index that onClick reads back.
        	taro_card[i] = (RelativeLayout)findViewById(resources.getIdentifier(String.format("taro_card%d", i+1), "id", getPackageName()));
        	taro_card[i].setOnClickListener(this);
        	taro_card[i].setTag(i);
        	taro_num[i] = getRandom();

            

    		// Card n shows drawable taro_n, and that id is kept in taro_pic for the detail screen.
    		int draw = resources.getIdentifier(String.format("taro_%d", taro_num[i]), "drawable", getPackageName());
    		taro_card[i].setBackgroundResource(draw);
    		taro_pic[i] = draw;
    	}
    }
    
    @Override
    public void onClick(View view) {
    	 if (view.getId() == R.id.taro_but_info) {
    	        new AlertDialog.Builder(this)
    	                .setCancelable(false)
    	                .setTitle("Уважаемый Трансерфер!")
    	                .setMessage(getResources().getString(R.string.taro_info))
    	                .setCancelable(true)
    	                .show();
    	    }
    	 else {
    		// position+1 is passed because TaroCardActivity reads the slot meaning at position-1.
    		// The spread id is passed as align, so spread 1 hides that row.
    		int position = Integer.parseInt(view.getTag().toString());
    		Intent intent = new Intent(this, TaroCardActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putInt("id", taro_num[position]);
    		bundle.putInt("position", position+1);
    		bundle.putInt("align", taro_id);
    		bundle.putInt("add_pic", taro_pic[position]);
    		intent.putExtras(bundle);
    		startActivity(intent);
    	}
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
    	if (inCard){
    		ll_hide.setVisibility(View.GONE);
    		inCard = false;
    		return false;
    	}else {
	    	 return super.onKeyUp(keyCode, msg);
    	}
    }
	
	/**
	 * A new generator is made on each call, with a seed of its own, so draws in the same
	 * millisecond still differ. The index is drawn from 0 to size-1 and then removed.
	 */
	private int getRandom() {
		Random rand = new Random();
		int rand_Int = rand.nextInt(randList.size());
		int result = randList.get(rand_Int);
		// remove(int) removes by index, not by value, which drops the entry just drawn so it can't
		// be dealt again in this spread.
		randList.remove(rand_Int);
		return result;
	}
}
