// Stands in for the game site's web pages under url_prefix that the app shows in its WebViews
// (rules, feedback form, ranking): plain HTML pages built from each request's parameters.
package localservices;

import localservices.LocalServices.Answer;

import java.util.Map;

final class WebPages {

    private WebPages() {
    }

    static Answer answer(String path, Map<String, String> p) {
        if (path.startsWith("site/apps/rules/")) {
            return page("Rules of " + path.substring(16), p, "");
        }
        if (path.equals("topranking/mobile.do")) {
            return page("Ranking of " + p.get("gameName") + ", " + p.get("numPlayersRanking") + " players", p, "");
        }
        if (path.equals("mobile/feedback/send.do") && "send".equals(p.get("action"))) {
            return page("Feedback received", p, "");
        }
        if (path.equals("mobile/feedback/send.do")) {
            // The form sends the device's parameters back with the message.
            StringBuilder form = new StringBuilder("<form method=\"post\" action=\"send.do?action=send\">");
            for (Map.Entry<String, String> entry : p.entrySet()) {
                if (!entry.getKey().equals("action")) {
                    form.append("<input type=\"hidden\" name=\"").append(escape(entry.getKey()))
                            .append("\" value=\"").append(escape(entry.getValue())).append("\">");
                }
            }
            // Its help link opens the app's own help pages.
            return page("Feedback", p, form.append("<textarea name=\"message\"></textarea><input type=\"submit\"></form>")
                    .append("<a href=\"galreliohelp://ajuda\">Help</a>").toString());
        }
        return null;
    }

    /** A page with the title, a table of the request's parameters and the given HTML below it. */
    static Answer page(String title, Map<String, String> p, String html) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title)).append("</title></head><body><h1>").append(escape(title)).append("</h1><table>");
        for (Map.Entry<String, String> entry : p.entrySet()) {
            page.append("<tr><th>").append(escape(entry.getKey())).append("</th><td>").append(escape(entry.getValue())).append("</td></tr>");
        }
        return new Answer(200, "text/html", page.append("</table>").append(html).append("</body></html>").toString());
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
