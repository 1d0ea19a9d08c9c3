/*
 * Converts game state, cards, melds and multiplayer command payloads to and from JSON through one
 * lazily built, shared Gson instance. Custom adapters write TurnState, Suit and CardValue as bare
 * integers instead of enum names, and read them back through each type's getByValue lookup. Card
 * objects come from an instance creator before Gson fills their fields. Each toJson overload
 * passes a declared class so Gson serializes by that type, and fromJson handles the reverse for
 * any class.
 */
package com.lormeren.tranca.model;

import com.lormeren.tranca.model.card.Card;
import com.lormeren.tranca.model.card.CardValue;
import com.lormeren.tranca.model.card.Suit;
import com.lormeren.tranca.model.meld.Meld;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.galrelio.multiplayer.commands.model.CancelPlayNowRankedData;
import com.galrelio.multiplayer.commands.model.DiscardData;
import com.galrelio.multiplayer.commands.model.DisconnectPlayerData;
import com.galrelio.multiplayer.commands.model.DrawStockData;
import com.galrelio.multiplayer.commands.model.MeldData;
import com.galrelio.multiplayer.commands.model.PickupClosedDiscardPileData;
import com.galrelio.multiplayer.commands.model.PlayNowData;
import com.galrelio.multiplayer.commands.model.PlayNowRankedData;
import com.galrelio.multiplayer.commands.model.PlayersMessageData;
import com.galrelio.multiplayer.commands.model.PotTakenData;
import com.galrelio.multiplayer.commands.model.QuitPlayerData;
import com.galrelio.multiplayer.commands.model.TurnData;
import com.galrelio.multiplayer.commands.model.VoteRematchData;

import java.lang.reflect.Type;
import java.util.List;

public class GameStateJson {

	/**
	 * Gson calls this to obtain a Card before reading. Fields present in the JSON then overwrite
	 * these values, and absent ones keep 0 and null.
	 */
	private class CardInstanceCreator implements InstanceCreator<Card> {

		@Override
		public Card createInstance(final Type type) {
			return new Card(0, null, null);
		}
	}

	/**
	 * Writes the enum's integer code, so DISCARD appears as 2 rather than "DISCARD".
	 */
	private class TurnStateSerializer implements JsonSerializer<TurnState> {

		@Override
		public JsonElement serialize(final TurnState turnState, final Type type,
				final JsonSerializationContext context) {
			return new JsonPrimitive(turnState.getValue());
		}

	}

	/**
	 * Reads the integer back through TurnState.getByValue. A code with no matching constant, such
	 * as 3, yields null rather than an error.
	 */
	private class TurnStateDeserializer implements JsonDeserializer<TurnState> {

		@Override
		public TurnState deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context)
				throws JsonParseException {
			final int turnType = json.getAsJsonPrimitive().getAsInt();
			return TurnState.getByValue(turnType);
		}

	}

	private class SuitSerializer implements JsonSerializer<Suit> {

		@Override
		public JsonElement serialize(final Suit suit, final Type type, final JsonSerializationContext context) {
			return new JsonPrimitive(suit.getSuitIntValue());
		}

	}

	private class CardValueSerializer implements JsonSerializer<CardValue> {

		@Override
		public JsonElement serialize(final CardValue cardValue, final Type type,
				final JsonSerializationContext context) {
			return new JsonPrimitive(cardValue.getValueIntValue());
		}

	}

	/**
	 * Decodes through Suit.getByValue, so a round trip returns the same constant only when that
	 * lookup inverts getSuitIntValue.
	 */
	private class SuitDeserializer implements JsonDeserializer<Suit> {

		@Override
		public Suit deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context)
				throws JsonParseException {
			final int suitValue = json.getAsJsonPrimitive().getAsInt();
			return Suit.getByValue(suitValue);
		}

	}

	/**
	 * Pairs with CardValueSerializer: CardValue.getByValue maps back the integer that
	 * getValueIntValue wrote.
	 */
	private class CardValueDeserializer implements JsonDeserializer<CardValue> {

		@Override
		public CardValue deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context)
				throws JsonParseException {
			final int cardValue = json.getAsJsonPrimitive().getAsInt();
			return CardValue.getByValue(cardValue);
		}

	}

	/**
	 * Static, so every GameStateJson instance shares the first Gson built, and later instances
	 * skip construction.
	 */
	private static Gson gson;

	/**
	 * Builds the Gson on the first call only. The serializer and deserializer for one type are
	 * registered separately, and Gson combines them so each adapter covers only its own direction.
	 */
	private Gson getGson() {
		if (gson == null) {
			final GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.registerTypeAdapter(CardValue.class, new CardValueSerializer());
			gsonBuilder.registerTypeAdapter(Suit.class, new SuitSerializer());
			gsonBuilder.registerTypeAdapter(CardValue.class, new CardValueDeserializer());
			gsonBuilder.registerTypeAdapter(Suit.class, new SuitDeserializer());
			gsonBuilder.registerTypeAdapter(Card.class, new CardInstanceCreator());
			gsonBuilder.registerTypeAdapter(TurnState.class, new TurnStateSerializer());
			gsonBuilder.registerTypeAdapter(TurnState.class, new TurnStateDeserializer());
			gson = gsonBuilder.create();
		}
		return gson;
	}

	public String toJson(final GameState gameState) {
		// Passing GameState.class makes Gson serialize by the declared type's fields.
		return getGson().toJson(gameState, GameState.class);
	}

	/**
	 * No type is given, so Gson uses each element's runtime class; the registered enum adapters
	 * still apply to fields nested inside the elements.
	 */
	public String toJson(final List<?> arrayList) {
		return getGson().toJson(arrayList);
	}

	public String toJson(final Card card) {
		return getGson().toJson(card, Card.class);
	}

	public String toJson(final TrancaPlayer tranca) {
		return getGson().toJson(tranca, TrancaPlayer.class);
	}

	public String toJson(final Meld meld) {
		return getGson().toJson(meld, Meld.class);
	}

	public String toJson(final TurnData turnData) {
		return getGson().toJson(turnData, TurnData.class);
	}

	public String toJson(final DiscardData discardData) {
		return getGson().toJson(discardData, DiscardData.class);
	}

	public String toJson(final DrawStockData drawStockData) {
		return getGson().toJson(drawStockData, DrawStockData.class);
	}

	public String toJson(final MeldData meldData) {
		return getGson().toJson(meldData, MeldData.class);
	}

	public String toJson(final PickupClosedDiscardPileData pickupClosedDiscardPileData) {
		return getGson().toJson(pickupClosedDiscardPileData, PickupClosedDiscardPileData.class);
	}

	public String toJson(final PotTakenData potTakenData) {
		return getGson().toJson(potTakenData, PotTakenData.class);
	}

	public String toJson(final TurnState turnState) {
		return getGson().toJson(turnState, TurnState.class);
	}

	/**
	 * Malformed JSON surfaces as Gson's JsonSyntaxException.
	 */
	public <T> T fromJson(final String json, final Class<T> objectClass) {
		return getGson().fromJson(json, objectClass);
	}

	public String toJson(final PlayNowData playNowData) {
		return getGson().toJson(playNowData, PlayNowData.class);
	}

	public String toJson(final PlayNowRankedData playNowRankedData) {
		return getGson().toJson(playNowRankedData, PlayNowRankedData.class);
	}

	public String toJson(final CancelPlayNowRankedData cancelPlayNowRankedData) {
		return getGson().toJson(cancelPlayNowRankedData, CancelPlayNowRankedData.class);
	}

	public String toJson(final QuitPlayerData quitPlayerData) {
		return getGson().toJson(quitPlayerData, QuitPlayerData.class);
	}

	public String toJson(final PlayersMessageData playersMessageData) {
		return getGson().toJson(playersMessageData, PlayersMessageData.class);
	}

	public String toJson(final DisconnectPlayerData disconnectPlayerData) {
		return getGson().toJson(disconnectPlayerData, DisconnectPlayerData.class);
	}

	public String toJson(final VoteRematchData voteRematchData) {
		return getGson().toJson(voteRematchData, VoteRematchData.class);
	}
}
