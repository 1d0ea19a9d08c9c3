// Part of the game server stand-in (LocalGameServer): one Tranca table of the game's server. It deals
// two 52-card decks (no jokers, as the client's online rules set), 11 cards to each player and two
// pots of 11, and runs the turns as the client follows them: draw or pick up the closed discard
// pile with a meld, melds, discard, the pots, the stock running out, the end with the teams'
// scores, and the rematch. Melds are judged with the game's own meld rules (runs and groups, twos
// wild, red threes apart, a canasta needed to empty the hand once the team has its pot), scores
// with its point table. The server's own simple players sit in the empty seats, and in the seat of
// a player who has left or whose turn timed out.
package localgameserver;

import com.galrelio.avatar.AvatarManager;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.multiplayer.GameTranslator;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;
import com.galrelio.tranca.Points;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lormeren.tranca.model.GameStateJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import localgameserver.LocalGameServer.Session;
import sfs2x.client.entities.Room;

import static localgameserver.LocalGameServer.obj;

final class Match {
    private static final int HAND = 11;
    private static final int NEW_MELD = -1;
    private static final String INVALID = "invalidMeld";
    private static final String NEED_CANASTA = "needCanastaToMeld";
    private static final HashSet<Integer> WILD = new HashSet<>(Collections.singletonList(7));
    private static final long BOT_STEP_MS = 900;
    private static final GameStateJson JSON = new GameStateJson();

    private final LocalGameServer server;
    private final String room;
    private final Seat[] seats;
    private final Random random = new Random();
    private final Deck stock = new Deck();
    private final Deck pile = new Deck();
    private final Deck[] pots = {new Deck(), new Deck()};
    private final List<Map<Integer, Meld>> melds = new ArrayList<>();
    private final int[] redThrees = new int[2];
    private final boolean[] gotPot = new boolean[2];
    private int nextMeldId;
    private int turn;
    private int first;
    /** Counts the turn steps; a timer set for an earlier step finds it changed and does nothing. */
    private int serial;
    private boolean drawn;
    private boolean finished;

    private static final class Seat {
        final String id;
        final int pos;
        final int team;
        final Deck hand = new Deck();
        String name;
        String avatar;
        String platform = "bot";
        /** The player's connection; null while the server plays the seat. */
        Session human;
        /** The player who holds the seat, also while away; null for the server's own players. */
        String owner;
        int idle;
        Boolean vote;

        Seat(String id, int pos) {
            this.id = id;
            this.pos = pos;
            this.team = pos % 2;
        }
    }

    Match(LocalGameServer server, String room, int players, List<Session> humans) {
        this.server = server;
        this.room = room;
        seats = new Seat[players];
        for (int i = 0; i < players; i++) {
            Session s = i < humans.size() ? humans.get(i) : null;
            Seat seat = seats[i] = new Seat(s != null ? s.id : room + ".bot" + (i + 1), i);
            seat.name = botName(seat);
            seat.avatar = AvatarManager.GALRELIO_AVATAR_PATH + "avatar" + (1 + random.nextInt(20)) + ".gif";
            if (s != null) {
                seat.owner = s.id;
                sit(seat, s);
                server.seated.put(s.id, this);
            }
        }
        first = random.nextInt(players);
        deal();
    }

    private static String botName(Seat seat) {
        return "Bot" + (seat.pos + 1);
    }

    private void sit(Seat seat, Session s) {
        seat.human = s;
        seat.name = s.username;
        seat.avatar = s.avatar;
        seat.platform = s.platform;
        seat.idle = 0;
    }

    private void deal() {
        Deck deck = new Deck();
        for (int deckId = 0; deckId < 2; deckId++) {
            for (int suit = 1; suit <= 4; suit++) {
                for (int rank = 7; rank <= 19; rank++) {
                    deck.addBottom(new Card(suit, rank, 10, rank - 6, deckId));
                }
            }
        }
        deck.shuffle();
        for (Seat seat : seats) {
            seat.hand.reset();
            seat.hand.join(deck.removeTopDeck(HAND));
            seat.vote = null;
        }
        for (Deck pot : pots) {
            pot.reset();
            pot.join(deck.removeTopDeck(HAND));
        }
        stock.copyFrom(deck);
        pile.reset();
        melds.clear();
        for (int team = 0; team < 2; team++) {
            melds.add(new LinkedHashMap<>());
            redThrees[team] = NEW_MELD;
            gotPot[team] = false;
        }
        nextMeldId = 0;
        finished = drawn = false;
        turn = first;
        first = (first + 1) % seats.length;
        for (Seat seat : seats) {
            if (seat.human != null) {
                start(seat);
            }
        }
        schedule();
    }

    /** Places the player at the table: the room, then the table as this seat sees it. */
    private void start(Seat seat) {
        Session s = seat.human;
        s.match = this;
        s.client.getRoomManager().addRoom(new Room(room));
        server.send(s, "connectMatch", obj("matchRoomName", room));
        server.send(s, "gameState", obj("gameState", state(seat), "playerId", seat.id));
        server.send(s, "playerCards", obj("cards", cards(seat.hand, true)));
        JsonArray profiles = new JsonArray();
        for (Seat p : seats) {
            profiles.add(LocalGameServer.profile(p.id, p.name, p.avatar, p.platform));
        }
        server.send(s, "matchProfiles", obj("profileDatas", profiles));
    }

    /** The table as the viewer may see it: the faces of its own hand, the discard pile and the melds only. */
    private JsonObject state(Seat viewer) {
        JsonArray players = new JsonArray();
        for (Seat p : seats) {
            JsonObject teamMelds = new JsonObject();
            for (Map.Entry<Integer, Meld> m : melds.get(p.team).entrySet()) {
                teamMelds.add(String.valueOf(m.getKey()), meld(m.getKey(), m.getValue()));
            }
            players.add(obj("id", p.id, "tablePos", p.pos, "hasPot", gotPot[p.team], "cards", cards(p.hand, p == viewer),
                    "team", obj("id", p.team, "pot", gotPot[p.team], "melds", teamMelds)));
        }
        JsonArray potList = new JsonArray();
        for (Deck pot : pots) {
            potList.add(obj("cards", cards(pot, false)));
        }
        return obj("id", room, "players", players, "pots", potList, "stock", obj("cards", cards(stock, false)),
                "discardPile", obj("cards", cards(pile, true)), "turn", obj("playerId", seats[turn].id, "turnState", drawn ? 2 : 1),
                "meldIdCounter", nextMeldId, "trancaType", "TRANCA");
    }

    /** A player's request; moves out of turn are ignored, those the rules refuse are answered with why. */
    void request(Session s, String cmd, String data) {
        Seat p = seatOf(s);
        if (p == null) {
            return;
        }
        switch (cmd) {
            case "playersMessage":
                toOthers(p, cmd, obj("playerId", p.id, "message", JSON.fromJson(data, PlayersMessageData.class).getMessage()));
                return;
            case "quitPlayer":
                quit(p);
                return;
            case "voteRematch":
                vote(p, JSON.fromJson(data, VoteRematchData.class).getVote());
                return;
            default:
        }
        if (finished || seats[turn] != p) {
            return;
        }
        p.idle = 0;
        String refused = INVALID;
        if (cmd.equals("drawStock")) {
            refused = draw(p);
        } else if (cmd.equals("discard")) {
            Deck card = find(p.hand, Collections.singletonList(JSON.fromJson(data, DiscardData.class).getCard()));
            refused = card == null ? INVALID : discard(p, card.first());
        } else if (cmd.equals("meld") || cmd.equals("pickupClosedDiscardPile")) {
            // The pickup comes as the same fields as a meld, the discard pile's top first.
            boolean pickup = cmd.equals("pickupClosedDiscardPile");
            MeldData d = JSON.fromJson(data, MeldData.class);
            Deck from = p.hand.clone();
            if (pickup && pile.numCards > 0) {
                from.addTop(pile.last());
            }
            Deck cards = find(from, d.getCardsFromClient());
            if (cards != null && (!pickup || cards.first() == pile.last())) {
                refused = meld(p, d.getMeldIdFromClient(), cards, pickup);
            }
        }
        if (refused != null) {
            server.send(s, refused, new JsonObject());
        }
    }

    /** The cards named by the client, each found once among these. */
    private static Deck find(Deck from, List<com.lormeren.tranca.model.card.Card> wanted) {
        Deck left = from.clone();
        Deck found = new Deck();
        for (com.lormeren.tranca.model.card.Card c : wanted) {
            Card card = c == null || c.getValue() == null || c.getSuit() == null ? null : GameTranslator.convertCardFromServer(left, c, false);
            if (card == null) {
                return null;
            }
            left.remove(card);
            found.addBottom(card);
        }
        return found.numCards > 0 ? found : null;
    }

    private String draw(Seat p) {
        if (drawn) {
            return INVALID;
        }
        Card card = stock.removeBottom();
        p.hand.addBottom(card);
        drawn = true;
        for (Seat o : seats) {
            if (o.human != null) {
                server.send(o.human, "drawStock", o == p ? obj("playerId", p.id, "card", card(card, true)) : obj("playerId", p.id));
            }
        }
        sendTurn();
        return null;
    }

    /** A new meld (NEW_MELD) or cards added to one of the team's; with pickup, the pile's top is the first card. */
    private String meld(Seat p, int meldId, Deck cards, boolean pickup) {
        if (drawn == pickup) {
            return INVALID;
        }
        Map<Integer, Meld> team = melds.get(p.team);
        boolean red = true;
        boolean three = false;
        for (Card c : cards.cards) {
            red &= isRedThree(c);
            three |= c.rank == 8;
        }
        int id = red ? redThrees[p.team] : meldId;
        Meld meld = id == NEW_MELD ? new Meld(WILD, red ? 4 : 3) : team.containsKey(id) ? team.get(id).clone() : null;
        if (meld == null || !red && (three || meld.rules == 4 || id == NEW_MELD && cards.numCards < 3) || !meld.add(cards)) {
            return INVALID;
        }
        int left = p.hand.numCards - cards.numCards + (pickup ? pile.numCards : 0);
        if (left <= 1 && !mayEmptyHand(p.team, meld)) {
            return NEED_CANASTA;
        }
        if (id == NEW_MELD) {
            id = nextMeldId++;
            if (red) {
                redThrees[p.team] = id;
            }
        }
        team.put(id, meld);
        for (Card c : cards.cards) {
            p.hand.remove(c);
        }
        if (pickup) {
            pile.removeBottom();
            p.hand.join(pile);
            pile.reset();
            drawn = true;
        }
        toAll(pickup ? "pickupClosedDiscardPile" : "meld", obj("playerId", p.id, "teamId", p.team, "meldIdFromClient", meldId,
                "cardsFromClient", cards(cards, true), "validatedMeld", meld(id, meld), "validMeldId", id));
        if (pickup) {
            sendTurn();
        } else if (p.hand.numCards == 0) {
            if (potLeft() && !gotPot[p.team]) {
                takePot(p);
            } else {
                finish(p.team);
            }
        }
        return null;
    }

    private String discard(Seat p, Card card) {
        if (!drawn) {
            return INVALID;
        }
        if (p.hand.numCards == 1 && !mayEmptyHand(p.team, null)) {
            return NEED_CANASTA;
        }
        p.hand.remove(card);
        pile.addBottom(card);
        toAll("discard", obj("playerId", p.id, "card", card(card, true)));
        if (p.hand.numCards == 0) {
            if (!potLeft() || gotPot[p.team]) {
                finish(p.team);
                return null;
            }
            takePot(p);
        }
        if (stock.numCards == 0) {
            if (!potLeft()) {
                finish(-1);
                return null;
            }
            // The top pot becomes the stock, or else the bottom one.
            Deck pot = pots[1].numCards > 0 ? pots[1] : pots[0];
            stock.copyFrom(pot);
            pot.reset();
            toAll("potToStock", new JsonObject());
        }
        turn = (turn + 1) % seats.length;
        drawn = false;
        sendTurn();
        return null;
    }

    /** The player's hand is empty: the team's pot, the top one first. */
    private void takePot(Seat p) {
        Deck pot = pots[1].numCards > 0 ? pots[1] : pots[0];
        gotPot[p.team] = true;
        for (Seat o : seats) {
            if (o.human != null) {
                server.send(o.human, "potTaken", o == p ? obj("playerId", p.id, "cards", cards(pot, true)) : obj("playerId", p.id));
            }
        }
        p.hand.join(pot);
        pot.reset();
    }

    private boolean potLeft() {
        return pots[0].numCards + pots[1].numCards > 0;
    }

    /** As the client's rule: a team still owed a pot may empty its hand; after that, only with a canasta. */
    private boolean mayEmptyHand(int team, Meld added) {
        if (!gotPot[team] && potLeft() || added != null && added.rules != 4 && added.numCards >= 7) {
            return true;
        }
        for (Meld m : melds.get(team).values()) {
            if (m.rules != 4 && m.numCards >= 7) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRedThree(Card c) {
        return c.rank == 8 && (c.suit == 2 || c.suit == 4);
    }

    private void sendTurn() {
        toAll("turn", obj("playerId", seats[turn].id, "turnState", drawn ? 2 : 1, "timeOut", LocalGameServer.turnSeconds));
        schedule();
    }

    /** The turn's next step: the player's time limit, or the server's own player. */
    private void schedule() {
        final int at = ++serial;
        final Seat p = seats[turn];
        if (finished) {
            return;
        }
        if (p.human != null) {
            server.later(LocalGameServer.turnSeconds * 1000L, () -> {
                if (at == serial) {
                    timedOut(p);
                }
            });
        } else {
            botLater(at);
        }
    }

    private void botLater(int at) {
        server.later(BOT_STEP_MS, () -> {
            if (at == serial && seats[turn].human == null) {
                botStep(seats[turn]);
                if (at == serial) {
                    botLater(at);
                }
            }
        });
    }

    /** The player let the time run out: the server plays the turn for them, and drops an idle player. */
    private void timedOut(Seat p) {
        // Each move either melds, which takes cards from the hand, or ends the turn.
        for (int move = 0; move < 40 && seats[turn] == p && !finished; move++) {
            botStep(p);
        }
        if (++p.idle >= LocalGameServer.idleTurns && p.human != null) {
            p.human.client.disconnect();
        }
    }

    /** One move of the server's own player: pick up or draw, red threes, additions, new melds, discard. */
    private void botStep(Seat p) {
        if (!drawn) {
            Card top = pile.last();
            if (top != null && top.rank != 8) {
                for (Integer id : new ArrayList<>(melds.get(p.team).keySet())) {
                    if (meld(p, id, single(top), true) == null) {
                        return;
                    }
                }
                Deck with = p.hand.clone();
                with.addTop(top);
                for (Deck candidate : candidates(with)) {
                    if (candidate.hasCard(top)) {
                        candidate.move(top, 0);
                        if (meld(p, NEW_MELD, candidate, true) == null) {
                            return;
                        }
                    }
                }
            }
            draw(p);
            return;
        }
        for (Card c : new ArrayList<>(p.hand.cards)) {
            if (isRedThree(c) && meld(p, NEW_MELD, single(c), false) == null) {
                return;
            }
        }
        for (Card c : new ArrayList<>(p.hand.cards)) {
            for (Integer id : new ArrayList<>(melds.get(p.team).keySet())) {
                if (c.rank > 8 && id != redThrees[p.team] && meld(p, id, single(c), false) == null) {
                    return;
                }
            }
        }
        for (Deck candidate : candidates(p.hand)) {
            if (meld(p, NEW_MELD, candidate, false) == null) {
                return;
            }
        }
        discard(p, choice(p));
    }

    private static Deck single(Card c) {
        Deck d = new Deck();
        d.addBottom(c);
        return d;
    }

    /** Groups of three or more of a rank, and runs of three or more in a suit, without twos and threes. */
    private static List<Deck> candidates(Deck hand) {
        List<Deck> found = new ArrayList<>();
        Map<Integer, Deck> byRank = new TreeMap<>();
        List<TreeMap<Integer, Card>> bySuit = new ArrayList<>();
        for (int suit = 0; suit <= 4; suit++) {
            bySuit.add(new TreeMap<>());
        }
        for (Card c : hand.cards) {
            if (c.rank > 8) {
                byRank.computeIfAbsent(c.rank, r -> new Deck()).addBottom(c);
                bySuit.get(c.suit).put(c.rank, c);
            }
        }
        for (Deck group : byRank.values()) {
            if (group.numCards >= 3) {
                found.add(group);
            }
        }
        for (TreeMap<Integer, Card> suit : bySuit) {
            Deck run = new Deck();
            for (Card c : suit.values()) {
                if (run.numCards > 0 && run.last().rank != c.rank - 1) {
                    run = new Deck();
                }
                run.addBottom(c);
                if (run.numCards == 3) {
                    found.add(run);
                }
            }
        }
        return found;
    }

    /** The card the hand needs least: no two, a black three first, then the one fewest others go with. */
    private static Card choice(Seat p) {
        Card best = null;
        int lowest = Integer.MAX_VALUE;
        for (Card c : p.hand.cards) {
            int worth = c.rank == 7 ? 100 : isRedThree(c) ? 90 : c.rank == 8 ? -10 : 0;
            for (Card o : p.hand.cards) {
                worth += o == c ? 0 : o.rank == c.rank ? 3 : o.suit == c.suit && Math.abs(o.rank - c.rank) <= 2 ? 2 : 0;
            }
            if (worth < lowest) {
                best = c;
                lowest = worth;
            }
        }
        return best;
    }

    private void finish(int wentOut) {
        finished = true;
        final int at = ++serial;
        JsonArray scores = new JsonArray();
        for (int team = 0; team < 2; team++) {
            scores.add(obj("teamId", team, "score", score(team, wentOut)));
        }
        toAll("finishMatch", obj("scoreTeams", scores));
        for (Seat seat : seats) {
            if (seat.human == null && seat.owner != null) {
                leave(seat);
            } else if (seat.owner == null) {
                server.later(1000 + 700L * seat.pos, () -> {
                    if (at == serial) {
                        vote(seat, true);
                    }
                });
            }
        }
    }

    /** The team's score as the client's point table counts it, never below zero. */
    private JsonObject score(int team, int wentOut) {
        int clean = 0, dirty = 0, aceToKing = 0, aceToAce = 0, table = 0, reds = 0, hands = 0;
        boolean canasta = false;
        for (Meld m : melds.get(team).values()) {
            if (m.rules == 4) {
                reds += m.numCards;
                continue;
            }
            table += Points.cardsPoints(m.cards);
            if (m.numCards >= 7) {
                canasta = true;
                if (!m.isClean) {
                    dirty += Points.dirtRun;
                } else if (m.numCards == 14) {
                    aceToAce += Points.cleanRun;
                } else if (m.numCards == 13) {
                    aceToKing += Points.cleanRun;
                } else {
                    clean += Points.cleanRun;
                }
            }
        }
        for (Seat seat : seats) {
            hands -= seat.team == team ? Points.cardsPoints(seat.hand) : 0;
        }
        int red = reds * (canasta ? Points.threeRedWithRun : Points.threeRedWithoutRun);
        int out = wentOut == team ? Points.goingOut : 0;
        int pot = !gotPot[team] && gotPot[1 - team] ? Points.notGettingPot : 0;
        return obj("aceToAceCanasta", aceToAce, "aceToKingCanasta", aceToKing, "cleanCanasta", clean, "dirtyCanasta", dirty,
                "redThreeCard", red, "tableCards", table, "potPenalty", pot, "goingOutPoints", out, "handCardsPenalty", hands,
                "total", Math.max(0, clean + dirty + aceToKing + aceToAce + table + red + out + pot + hands));
    }

    /** Once every seat votes yes the same players play again at this table. */
    private void vote(Seat p, boolean yes) {
        if (!finished || p.vote != null && !(p.vote && !yes)) {
            return;
        }
        p.vote = yes;
        toAll("voteRematch", obj("playerId", p.id, "vote", yes));
        boolean humans = false;
        for (Seat seat : seats) {
            if (!Boolean.TRUE.equals(seat.vote)) {
                return;
            }
            humans |= seat.human != null;
        }
        if (humans) {
            deal();
        }
    }

    /** The player leaves the table for the lobby; before the end the server plays their seat. */
    private void quit(Seat p) {
        Session s = p.human;
        p.human = null;
        if (!finished) {
            p.name = botName(p);
            toAll("quitPlayer", obj("playerId", p.id, "botName", p.name));
            server.abandoned(s);
            if (seats[turn] == p) {
                schedule();
            }
        }
        leave(p);
        server.toLobby(s);
    }

    /** The player's connection is gone: the server plays the seat until they come back. */
    void away(Session s) {
        Seat p = seatOf(s);
        if (p == null) {
            return;
        }
        p.human = null;
        if (finished) {
            leave(p);
            return;
        }
        toAll("disconnectPlayer", obj("playerId", p.id, "botName", botName(p)));
        if (seats[turn] == p) {
            schedule();
        }
    }

    /** The player, back after a lost connection, is seated again with the table as it is now. */
    void rejoin(Session s) {
        for (Seat p : seats) {
            if (s.id.equals(p.owner)) {
                sit(p, s);
                start(p);
                toOthers(p, "connectPlayer", obj("playerId", p.id));
                if (seats[turn] == p) {
                    schedule();
                }
            }
        }
    }

    private void leave(Seat p) {
        server.seated.remove(p.owner);
        p.owner = null;
        if (finished) {
            vote(p, false);
        } else {
            boolean owned = false;
            for (Seat seat : seats) {
                owned |= seat.owner != null;
            }
            // With no player left the table closes.
            if (!owned) {
                finished = true;
                serial++;
            }
        }
    }

    private Seat seatOf(Session s) {
        for (Seat p : seats) {
            if (p.human == s) {
                return p;
            }
        }
        return null;
    }

    private void toAll(String cmd, JsonObject data) {
        toOthers(null, cmd, data);
    }

    private void toOthers(Seat except, String cmd, JsonObject data) {
        for (Seat p : seats) {
            if (p.human != null && p != except) {
                server.send(p.human, cmd, data);
            }
        }
    }

    private static JsonObject meld(int id, Meld meld) {
        int points = meld.rules == 4 ? Points.threeRedWithRun * meld.numCards : Points.cardsPoints(meld.cards)
                + (meld.numCards < 7 ? 0 : meld.isClean ? Points.cleanRun : Points.dirtRun);
        JsonObject o = obj("id", id, "cards", cards(meld.cards, true), "totalScore", points);
        if (meld.rules != 4) {
            o.addProperty("meldType", meld.isGroup ? "SAME_VALUE" : "SEQUENCE");
        }
        return o;
    }

    private static JsonArray cards(Deck deck, boolean faces) {
        JsonArray list = new JsonArray();
        for (Card c : deck.cards) {
            list.add(card(c, faces));
        }
        return list;
    }

    /** A card as the client reads it; a face-down card tells only its deck. */
    private static JsonObject card(Card c, boolean face) {
        JsonObject o = new JsonObject();
        if (face) {
            com.lormeren.tranca.model.card.Card m = GameTranslator.createCardFromGame(c);
            o.addProperty("value", m.getValue().getValueIntValue());
            o.addProperty("suit", m.getSuit().getSuitIntValue());
        }
        o.addProperty("deckId", c.deckId);
        return o;
    }
}
