/*
 * Callbacks for loading and error toasts and selected news ids.
 */
package by.alrarix.activity;

public interface NewsListener {
    void showLoadingToast();
    void dismissLoadingToast();
    void showErrorToast();
    void onNewsSelected(int id);
}
