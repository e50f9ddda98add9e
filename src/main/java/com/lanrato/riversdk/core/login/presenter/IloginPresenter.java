/*
 * Presenter of a login dialog (IDialog); the dialog keeps it for its actions.
 */
package com.lanrato.riversdk.core.login.presenter;

public interface IloginPresenter {
}
