package com.melsavio.comic.phone.fragments;

/**
 * Toolbar web page for animation ("cartoon") links. Full-screen video is handled by
 * U17HtmlFragment's custom view.
 */
public class CartoonHtmlFragment extends U17ToolBarHtmlFragment {
}
