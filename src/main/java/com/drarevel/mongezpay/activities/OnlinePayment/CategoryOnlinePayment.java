/*
 * Shows a grid of online-payment service cards in the user's chosen language, hides the cards the
 * stored privilege entries mark "false", and opens the next screen for whichever card is tapped.
 * onCreate applies the locale first, inflates the layout, binds every card in init (which also
 * sets the toolbar arrow and applies the privilege filter), then attaches listeners. Each card
 * listener sends a fixed ServiceID and a localized ServiceName either to EnquiryOnlinePayment or
 * to CategoryListOnlinePayment, some with a containList flag. The language code and the privilege
 * key set are read from two separate SharedPreferences files, and the same ServiceID strings tie
 * the click handlers to the visibility checks.
 */
package com.drarevel.mongezpay.activities.OnlinePayment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.drarevel.mongezpay.R;
import com.drarevel.mongezpay.activities.Home;
import com.drarevel.mongezpay.model.ProgressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Holds no state beyond the bound views, so every visible decision is recomputed from
 * SharedPreferences each time the activity is created.
 */
public class CategoryOnlinePayment extends AppCompatActivity {
    /**
     * One CardView per service; each must be bound in init before onClick or getPrivilege touches
     * it, or those calls fail on a null field.
     */
    private CardView fawryPay, vezeeta, valu, edf3ly, wafrha, linx, crossFire, concer, amazon, wolfteam, skype,
            googlePlay, xbox, playstation, itones, depositUberpartners, uberBusDues, depositClientCareem, depositCaptainCareem
            , Pubg, installmentInitiative, freeFire, pubgCards, beinConnect, shahidVip;
    /**
     * Its navigation icon depends on the language, and its click returns to Home.
     */
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the next steps matters: the locale is applied before setContentView so the
        // inflated layout and later getString calls pick the chosen language's resources, and
        // listeners are attached only after init has bound the views they use.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_category_online_payment);
        init();
        onClick();


    }

    /**
     * Binds each card field to its layout ID, then calls assign, so the visibility filter runs
     * only once every card reference is set.
     */
    private void init() {
        fawryPay = findViewById(R.id.fawryPay);
        vezeeta = findViewById(R.id.vezeta);
        valu = findViewById(R.id.valu);
        edf3ly = findViewById(R.id.edf3ly);
        wafrha = findViewById(R.id.wafrha);
        linx = findViewById(R.id.linx);
        crossFire = findViewById(R.id.crossFire);
        concer = findViewById(R.id.concer);
        amazon = findViewById(R.id.amazon);
        wolfteam = findViewById(R.id.wolfteam);
        skype = findViewById(R.id.skype);
        googlePlay = findViewById(R.id.googlePlay);
        xbox = findViewById(R.id.xbox);
        playstation = findViewById(R.id.playstation);
        itones = findViewById(R.id.itones);
        depositUberpartners = findViewById(R.id.depositUberpartners);
        uberBusDues = findViewById(R.id.uberBusDues);
        depositClientCareem = findViewById(R.id.depositClientCareem);
        depositCaptainCareem = findViewById(R.id.depositCaptainCareem);
        Pubg = findViewById(R.id.Pubg);
        installmentInitiative = findViewById(R.id.installment_initiative);
        // Bound in the middle of the card lookups, but assign needs it, and assign runs only after
        // this whole block.
        toolbar = findViewById(R.id.toolbar_onlinePay);
        freeFire = findViewById(R.id.freefire);
        pubgCards = findViewById(R.id.pubg_card);
        beinConnect = findViewById(R.id.beinConnect);
        shahidVip = findViewById(R.id.shahidVip);
        // Must stay last in init because assign reads toolbar and, through getPrivilege, every
        // card field.
        assign();

    }

    /**
     * Picks the back arrow from the stored language code and then applies the privilege filter to
     * the freshly bound cards.
     */
    private void assign() {
        String langCode = getLangCode();
        // Only the exact code "en" gets the left-pointing arrow; the default "ar" or any other
        // stored value such as "fr" falls to the right-pointing arrow, matching a right-to-left
        // layout.
        if (langCode.equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Runs once per onCreate, so privilege changes saved while this screen is open take effect
        // only when the activity is created again.
        getPrivilege();
    }


    /**
     * Wires the toolbar and every card. A card goes to EnquiryOnlinePayment or
     * CategoryListOnlinePayment depending on its handler, and always carries "ServiceID" as a
     * string plus "ServiceName" resolved through the current locale's string resources.
     */
    private void onClick() {
        // Back navigation does not call finish; it starts Home with the same flag pair the card
        // handlers use.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, Home.class);
                // FLAG_ACTIVITY_CLEAR_TOP makes Android finish any activities above an existing
                // Home instance in the back stack instead of stacking a new copy on top of them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        // Cards with IDs 237, 364, 239, 238, 248, 247, 423, 422, 541, 542 and 471 go to
        // EnquiryOnlinePayment; these handlers never add containList.
        vezeeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "237");
                intent.putExtra("ServiceName",getResources().getString(R.string.vezeeta));
                startActivity(intent);
            }
        });
        valu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "364");
                intent.putExtra("ServiceName",getResources().getString(R.string.valu));
                startActivity(intent);
            }
        });
        fawryPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceName",getResources().getString(R.string.fawryPay));
                intent.putExtra("ServiceID", "239");
                startActivity(intent);
            }
        });
        edf3ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "238");
                intent.putExtra("ServiceName",getResources().getString(R.string.edf3ly));
                startActivity(intent);
            }
        });
        wafrha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "248");
                intent.putExtra("ServiceName",getResources().getString(R.string.wafrhaCom));
                startActivity(intent);
            }
        });
        linx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "247");
                intent.putExtra("ServiceName",getResources().getString(R.string.linx));
                startActivity(intent);
            }
        });
        // Cards with IDs 249 through 257, plus 421, 558, 491, 825 and 637, go to
        // CategoryListOnlinePayment instead of the enquiry screen.
        crossFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "249");
                intent.putExtra("ServiceName",getResources().getString(R.string.crossFire));
                startActivity(intent);
            }
        });
        wolfteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "250");
                intent.putExtra("ServiceName",getResources().getString(R.string.wolfteam));
                startActivity(intent);
            }
        });
        concer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "251");
                intent.putExtra("ServiceName",getResources().getString(R.string.concer));
                startActivity(intent);
            }
        });
        amazon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "252");
                intent.putExtra("ServiceName",getResources().getString(R.string.amazon));
                startActivity(intent);
            }
        });
        // Adds containList true; among the list-screen cards, crossFire, wolfteam, concer, amazon,
        // xbox and itones leave this extra out.
        skype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "253");
                intent.putExtra("ServiceName",getResources().getString(R.string.skype));
                intent.putExtra("containList", true);
                startActivity(intent);
            }
        });
        googlePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "254");
                intent.putExtra("ServiceName",getResources().getString(R.string.googlePlay));
                intent.putExtra("containList", true);
                startActivity(intent);

            }
        });
        // No containList extra here, so CategoryListOnlinePayment receives only the ID and the
        // name for this card.
        xbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "255");
                intent.putExtra("ServiceName",getResources().getString(R.string.xbox));
                startActivity(intent);
            }
        });
        playstation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "256");
                intent.putExtra("ServiceName",getResources().getString(R.string.playstation));
                intent.putExtra("containList", true);
                startActivity(intent);
            }
        });
        itones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "257");
                intent.putExtra("ServiceName",getResources().getString(R.string.itones));
                startActivity(intent);
            }
        });
        // Tapping this card sends ID 423, which is the same string getPrivilege checks to hide
        // uberBusDues.
        uberBusDues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "423");
                intent.putExtra("ServiceName",getResources().getString(R.string.uberBusDues));
                startActivity(intent);
            }
        });
        depositUberpartners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "422");
                intent.putExtra("ServiceName",getResources().getString(R.string.depositUberpartners));
                startActivity(intent);
            }
        });
        // Sends ID 541. getPrivilege matches 541 and 542 but leaves both Careem cards visible
        // whatever the privilege value is.
        depositCaptainCareem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "541");
                intent.putExtra("ServiceName",getResources().getString(R.string.depositCaptainCareem));
                startActivity(intent);
            }
        });
        depositClientCareem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "542");
                intent.putExtra("ServiceName",getResources().getString(R.string.depositClientCareem));
                startActivity(intent);
            }
        });
        // Sends ID 421 with containList true, and getPrivilege hides this card when entry 421
        // reads "false".
        Pubg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "421");
                intent.putExtra("ServiceName",getResources().getString(R.string.pubg));
                intent.putExtra("containList", true);
                startActivity(intent);
            }
        });
        // ID 471 goes to the enquiry screen, unlike the card-list services handled around it.
        installmentInitiative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "471");
                intent.putExtra("ServiceName",getResources().getString(R.string.installmentInitiative));
                startActivity(intent);
            }
        });

        // From here on, each list-screen card (558, 491, 825, 637) adds containList true.
        freeFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "558");
                intent.putExtra("ServiceName",getResources().getString(R.string.freeFire));
                intent.putExtra("containList", true);
                startActivity(intent);
            }
        });

        pubgCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "491");
                intent.putExtra("ServiceName",getResources().getString(R.string.pubgCards));
                intent.putExtra("containList", true);
                startActivity(intent);
            }
        });
        // Sends ID 825; a new card added here must also get a matching ID branch in getPrivilege,
        // or it cannot be hidden.
        beinConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "825");
                intent.putExtra("ServiceName",getResources().getString(R.string.beinConnect));
                intent.putExtra("containList", true);
                startActivity(intent);
            }
        });

        // Sends ID 637, which getPrivilege also checks as its last branch.
        shahidVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ServiceID", "637");
                intent.putExtra("ServiceName",getResources().getString(R.string.shahidVip));
                intent.putExtra("containList", true);
                startActivity(intent);
            }
        });

    }

    /**
     * Hides cards the stored privileges deny. For each key saved in pref_privilage, the
     * ProgressDialog helper returns a value string and a service ID string; a card is set to GONE
     * only when its ID matches and the value is exactly "false".
     */
    private void getPrivilege() {
        // Built here only to call its getString and getInt lookups with each privilege key; no
        // dialog is shown.
        ProgressDialog progressDialog = new ProgressDialog(CategoryOnlinePayment.this);

        // Returns an empty list when no privilege set is saved, so the loop does not run and every
        // card keeps its layout visibility.
        ArrayList<String> list = getListFromPreference();
        // Declared outside the loop but reassigned on every pass, so a value never carries over
        // from one key to the next.
        String name = null;

        // Key order does not matter, because each branch only ever hides a card and nothing sets a
        // card back to VISIBLE; repeated or conflicting entries for one ID leave it hidden if any
        // of them reads "false".
        for (int i = 0; i < list.size(); i++) {
            // The value is compared with the literal "false", so any other string, such as "true"
            // or "False", leaves the card shown.
            name = progressDialog.getString(list.get(i));
            String serviceID = progressDialog.getInt(list.get(i));

            // The chain is checked in order and stops at the first ID match. For example, a key
            // whose lookups give ID "252" and value "false" falls through to the amazon branch and
            // hides that card, while ID "252" with value "true" matches no branch and changes
            // nothing.
            if (serviceID.equals("237") && name.equals("false")) {
                vezeeta.setVisibility(View.GONE);
            } else if (serviceID.equals("238") && name.equals("false")) {
                edf3ly.setVisibility(View.GONE);
            } else if (serviceID.equals("239") && name.equals("false")) {
                fawryPay.setVisibility(View.GONE);
            } else if (serviceID.equals("248") && name.equals("false")) {
                wafrha.setVisibility(View.GONE);
            } else if (serviceID.equals("247") && name.equals("false")) {
                linx.setVisibility(View.GONE);
            } else if (serviceID.equals("249") && name.equals("false")) {
                crossFire.setVisibility(View.GONE);
            } else if (serviceID.equals("250") && name.equals("false")) {
                wolfteam.setVisibility(View.GONE);
            } else if (serviceID.equals("251") && name.equals("false")) {
                concer.setVisibility(View.GONE);
            } else if (serviceID.equals("252") && name.equals("false")) {
                amazon.setVisibility(View.GONE);
            } else if (serviceID.equals("253") && name.equals("false")) {
                skype.setVisibility(View.GONE);
            } else if (serviceID.equals("254") && name.equals("false")) {
                googlePlay.setVisibility(View.GONE);
            } else if (serviceID.equals("255") && name.equals("false")) {
                xbox.setVisibility(View.GONE);
            } else if (serviceID.equals("256") && name.equals("false")) {
                playstation.setVisibility(View.GONE);
            } else if (serviceID.equals("257") && name.equals("false")) {
                itones.setVisibility(View.GONE);
            } else if (serviceID.equals("422") && name.equals("false")) {
                depositUberpartners.setVisibility(View.GONE);
            } else if (serviceID.equals("423") && name.equals("false")) {
                uberBusDues.setVisibility(View.GONE);
            } else if (serviceID.equals("541") && name.equals("false")) {
                // Careem cards stay visible
            } else if (serviceID.equals("542") && name.equals("false")) {
                // Careem cards stay visible
            } else if (serviceID.equals("421") && name.equals("false")) {
                Pubg.setVisibility(View.GONE);
            } else if (serviceID.equals("471") && name.equals("false")) {
                installmentInitiative.setVisibility(View.GONE);
            } else if (serviceID.equals("558") && name.equals("false")) {
                freeFire.setVisibility(View.GONE);
            } else if (serviceID.equals("491") && name.equals("false")) {
                pubgCards.setVisibility(View.GONE);
            } else if (serviceID.equals("364") && name.equals("false")) {
                // The valu card's ID 364 is checked near the end of the chain, after the gaming
                // and ride services, even though its card is near the top of the field list.
                valu.setVisibility(View.GONE);
            } else if (serviceID.equals("825") && name.equals("false")) {
                beinConnect.setVisibility(View.GONE);
            } else if (serviceID.equals("637") && name.equals("false")) {
                shahidVip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the default Locale and the Resources configuration with the stored language, so
     * string and layout lookups after this call resolve against that language.
     */
    private void loadLanguage() {
        String lang = getLangCode();
        // The stored code is used as-is as a language tag, so "en" gives English resources and the
        // default "ar" gives Arabic resources.
        Locale locale1 = new Locale(lang);
        Locale.setDefault(locale1);
        Configuration config = new Configuration();
        config.locale = locale1;
        // Updates only this activity's Resources object, which is why it must run before
        // setContentView and before any getString call in the click handlers.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Shared by loadLanguage and assign, so the locale and the arrow direction always come from
     * the same stored value.
     */
    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        // Returns "ar" when no language has been saved yet, for example on first launch.
        String langCode = prefs.getString("key_lang", "ar");
        return langCode;
    }

    /**
     * Copies the stored key set into a new list, so the caller can iterate over it and change it
     * without touching the Set instance SharedPreferences returned.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences sp = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        // getStringSet returns the supplied default, null here, when the key is missing, which is
        // why the null check follows.
        Set<String> keys = sp.getStringSet("arr_priviliage", null);

        ArrayList<String> listOfKeys = new ArrayList<>();
        // With no stored set, the empty list created above is returned instead of null, so
        // getPrivilege can loop over the result without a null check.
        if (keys != null) {
            listOfKeys = new ArrayList<>(keys);
        }
        return listOfKeys;
    }
}
