/*
 * Converts between JSON and the Notifiable interface by choosing a concrete class. On reading, an
 * object with a "title" member becomes InviteJson and any other object becomes NotifiableJson. On
 * writing, the runtime class picks from the same pair. Each call builds its own Gson that knows
 * only the Date adapter, so the concrete classes are mapped by Gson's field reflection rather than
 * by adapters registered on the caller's Gson.
 */
package br.com.torrenor.android.data.json;

import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.Notifiable;
import br.com.torrenor.android.data.api.type.NotifiableJson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class NotifiableJsonParser implements JsonDeserializer<Notifiable>, JsonSerializer<Notifiable> {

	@Override
	public Notifiable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateJsonParser()).create();
		// getAsJsonObject throws IllegalStateException when the element is an array or primitive
		// instead of an object.
		return  json.getAsJsonObject().has("title") ? gson.fromJson(json, InviteJson.class) : gson.fromJson(json, NotifiableJson.class);
	}

	@Override
	public JsonElement serialize(Notifiable src, Type typeOfSrc, JsonSerializationContext context) {
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateJsonParser()).create();
		return src instanceof InviteJson ? gson.toJsonTree(src, InviteJson.class) : gson.toJsonTree(src, NotifiableJson.class);
	}

}
