package com.cyrero.movetrack.ui;

/**
 * Base of the account screens (login, register, retrieve password).
 */
public class BaseHandlerActivity extends BaseActivity {
}
