/*
 * Runs a saved countdown by reusing CountdownActivity's screen and service handling. The base
 * onCreate calls the overridden setupTime first, which reads the row's string extras, so
 * getTotalMillis can parse them later, and Back returns to the saved list.
 */
package com.evtatra.timeboxing;

import android.content.Intent;
import android.widget.TextView;

/**
 * Runs one saved countdown, opened from ListaTimer3 with its row as string extras. The time is
 * taken from its hour, minute and second parts, which UpdateCountDown keeps current.
 */
public class Countdown2Activity extends CountdownActivity {

    String nome_downString, ora_downString, minuto_downString, secondo_downString;

    @Override
    void setupTime() {
        setContentView(R.layout.countdown2_layout);
        Intent modify_intent = getIntent();
        nome_downString = modify_intent.getStringExtra("nome_down");
        ora_downString = modify_intent.getStringExtra("ora_down");
        minuto_downString = modify_intent.getStringExtra("minuto_down");
        secondo_downString = modify_intent.getStringExtra("secondo_down");

        ((TextView) findViewById(R.id.nome_down)).setText(nome_downString);
        ((TextView) findViewById(R.id.text_tempo)).setText(formatTime(getTotalMillis()));
    }

    @Override
    long getTotalMillis() {
        // Parses the parts on every call, and setupTime already calls it, so a missing or
        // non-numeric extra makes Integer.parseInt throw while the screen is created; e.g. parts
        // 0, 3, 30 give (0 + 180 + 30) * 1000 = 210000 ms.
        return (Integer.parseInt(ora_downString) * 3600L + Integer.parseInt(minuto_downString) * 60L
                + Integer.parseInt(secondo_downString)) * 1000;
    }

    @Override
    Class<?> backScreen() {
        return ListaTimer3.class;
    }
}
