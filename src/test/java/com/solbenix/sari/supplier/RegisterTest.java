/*
 * Exercises the Register screen. fill() types a complete form into its eight fields, and each test
 * varies the phone, the bank, the terms box or the server's behaviour. The tests pin down the
 * order of the form checks and require that a failing check sends no request. On success the
 * screen returns to Login through a confirmation dialog.
 */
package com.solbenix.sari.supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/** Registering a new supplier. */
public class RegisterTest extends AppTest {

    /**
     * fields and values are parallel arrays. Passing an empty bank lets a test trip the bank check
     * or waive it with the create-bank-account option.
     */
    Register fill(Register register, String phone, String bank) {
        int[] fields = {R.id.register_name, R.id.register_phone, R.id.register_location, R.id.register_email,
                R.id.register_password, R.id.register_bank, R.id.register_account_number, R.id.register_pan};
        String[] values = {"Red Sea Traders", phone, "Port Sudan", "red@example.org", "sea2026", bank, "123", "9"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) register.findViewById(fields[i])).setText(values[i]);
        }
        return register;
    }

    @Test
    public void registrationIsSentAndReturnsToLogin() throws Exception {
        Register register = fill(start(Register.class), "0912000009", "Bank of Khartoum");
        click(register, R.id.register_terms);
        click(register, R.id.register_button);
        assertEquals("Port Sudan", server.received.get("register").get("location"));
        assertEquals("Bank of Khartoum", server.received.get("register").get("bank"));
        // The new supplier is added to the server's stored suppliers, making four entries.
        assertEquals(4, server.data().getJSONArray("suppliers").length());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog opens Login and finishes Register.
        assertEquals(Login.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void formChecksComeBeforeAnyRequest() {
        // Each click below fixes one earlier failure, which fixes the check order: terms first,
        // then empty fields, then bank details. With location and bank both empty, the fields
        // message wins.
        Register register = fill(start(Register.class), "0912000009", "");
        click(register, R.id.register_button);
        assertEquals("Please make sure to accept terms of use.", toast());
        click(register, R.id.register_terms);
        click(register, R.id.register_button);
        assertEquals("Please fill bank account information.", toast());
        ((EditText) register.findViewById(R.id.register_location)).setText("");
        click(register, R.id.register_button);
        assertEquals("Please fill all fields.", toast());
        // None of the failed attempts may reach the server.
        assertFalse(server.received.containsKey("register"));
    }

    @Test
    public void createBankAccountDisablesAndWaivesBankFields() {
        Register register = fill(start(Register.class), "0912000009", "");
        // Choosing to create a bank account disables the bank field and drops the bank
        // requirement, so the empty bank no longer blocks the request.
        click(register, R.id.register_create_bank_account);
        assertFalse(register.findViewById(R.id.register_bank).isEnabled());
        click(register, R.id.register_terms);
        click(register, R.id.register_button);
        assertTrue(server.received.containsKey("register"));
    }

    @Test
    public void registeredPhoneCannotCreateAccount() {
        // This phone number already belongs to a seeded supplier, so the server refuses the
        // registration.
        Register register = fill(start(Register.class), "0912000001", "Bank of Khartoum");
        click(register, R.id.register_terms);
        click(register, R.id.register_button);
        assertEquals("Couldn't create account.", toast());
    }

    @Test
    public void silentServerLeavesTheFormLiveThenRefuses() throws Exception {
        Register register = fill(start(Register.class), "0912000009", "Bank of Khartoum");
        click(register, R.id.register_terms);
        // The click runs while the server is silent. The screen must then report failure and hide
        // its progress dialog.
        silentServer(() -> register.findViewById(R.id.register_button).performClick());
        assertEquals("Couldn't create account.", toast());
        assertFalse(register.progressDialog.isShowing());
    }

    @Test
    public void termsTextOpensTermsPage() {
        Register register = start(Register.class);
        click(register, R.id.register_terms_text);
        assertEquals(Intent.ACTION_VIEW, next(register).getAction());
    }
}
