/*
 * Turns JSON response strings from the book service into model objects and simple values through
 * static methods that share nothing but constant key names. Most list parsers follow one shape:
 * parse the text, read an item array under a section key, build one model per element and return
 * whatever was gathered. Single-value parsers check the status field or read one key, and fall
 * back to a fixed default. Three helpers split comma-separated id strings, and parseBooks and
 * parseCollections use them to expand embedded id lists into Author, Integer and Book lists. Every
 * method catches JSONException and prints it instead of passing it on.
 */
package com.ixdetro.transurfingfree.handlers;

import com.ixdetro.transurfingfree.model.data.Author;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.BookSort;
import com.ixdetro.transurfingfree.model.data.Category;
import com.ixdetro.transurfingfree.model.data.Collection;
import com.ixdetro.transurfingfree.model.data.JsonResult;
import com.ixdetro.transurfingfree.model.data.Publisher;
import com.ixdetro.transurfingfree.model.data.RecommendedApplication;
import com.ixdetro.transurfingfree.model.data.RestoreBook;
import com.ixdetro.transurfingfree.model.data.Slider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Each parser that branches on the server's status reads this field first.
	 */
	public static final String STATUS_TAG = "status";

	//errors
	private static final String ERRORS_TAG = "errors";
	/**
	 * Authorization failures carry their message under this singular key, while registration
	 * failures use ERRORS_TAG.
	 */
	private static final String ERROR_TAG = "error";

	//auth
	private static final String LOGIN_TAG = "login";
	private static final String HASH_TAG = "hash";
	/**
	 * Compared with equals, so the match is exact and case-sensitive.
	 */
	private static final String SUCCESS_STATUS_RESULT = "success";

	//books
	private static final String DATA_TAG = "data";
	private static final String LIST_BOOKS_TAG = "list_books";
	/**
	 * The list parsers find items under this key inside a section object, and
	 * parseRecommendedApplications finds it at the top level.
	 */
	private static final String ADDED_TAG = "added";

	private static final String BOOKS_SORT_TAG = "sort";

	//categories
	private static final String CATEGORIES_TAG = "list_categories";

	//authors
	private static final String AUTHORS_TAG = "list_author";

	//publisher
	private static final String PUBLISHERS_TAG = "list_publisher";

	//collections
	private static final String COLLECTIONS_TAG = "selection";

	//sliders
	private static final String SLIDERS_TAG = "list_ban";

	//book
	private static final String DESCRIPTION_BOOK_TAG = "description";
	/**
	 * Compared against the status value rather than used as a key, in parseAddedFreeBookIsSuccess.
	 */
	private static final String BOUGHT_FOR_FREE_TAG = "BoughtForFree";

	//other
	private static final String UDID_TAG = "udid";
	private static final String TIMESTAMP_TAG = "timestamp";
	private static final String KEY_TAG = "key";
	private static final String BOOKS_TAG = "books";

	//recommended
	private static final String URL_IMG_TAG = "url_img";
	private static final String URL_LINK_TAG = "url_android";
	/**
	 * parseRecommendedApplications chooses between this key and URL_IMG_TAG according to its
	 * smallImage flag.
	 */
	private static final String URL_LARGE_IMG_TAG = "url_large_img";


	/**
	 * This character is the only separator the id-list helpers recognise, so spaces stay in a
	 * piece and make Integer.parseInt throw.
	 */
	private static final char COMMA_SYMBOL = ',';
	
	/**
	 * Returned by parseResultInitDevice on any failure, and used as the hash inside failed
	 * JsonResult values.
	 */
	private static final String ERROR_RESULT = "";
	/**
	 * Returned by parseServerUnixTime when the response or its timestamp field can't be read.
	 */
	private static final int ERROR_INT_RESULT = 1;

	/**
	 * Reads list_books.added into Book objects. An empty JSON object gives an empty list with no
	 * exception, and unparsable text or a missing section gives an empty list after a printed
	 * stack trace.
	 */
	public static ArrayList<Book> parseBooks(String data) {
		ArrayList<Book> list = new ArrayList<Book>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.length() > 0) {
				JSONArray addedBooksArray = jsonObject.getJSONObject(
						LIST_BOOKS_TAG).getJSONArray(ADDED_TAG);
				final int addedBooksLength = addedBooksArray.length();
				for (int i = 0; i < addedBooksLength; i++) {
					// This per-item try skips a book that lacks any required field and carries on,
					// so the result can be shorter than the array. Only JSONException is caught
					// here, so a NumberFormatException from the id-list helpers leaves this
					// method.
					try {
						JSONObject objId = addedBooksArray.getJSONObject(i);
						int idBook = objId.getInt("id_book");
						String title = objId.getString("name_book");
						String authorsIds = objId.getString("id_author");
						String categoriesIds = objId.getString("id_category");
						String price = objId.getString("formatted_price_book");
						String priceAction = objId.getString("formatted_price_action_book");
						String priceAudio = objId.getString("formatted_price_audio");
						String priceActionAudio = objId.getString("formatted_price_action_audio");
						int countPage = objId.getInt("count_page");
						// Flags arrive as integers and only exactly 1 counts as true, so 0, 2 or
						// -1 all give false.
						boolean purchaseEnabled = objId.getInt("purchase_enabled") == 1;
						boolean audioPurchaseEnabled = objId.getInt("audio_purchase_enabled") == 1;
						String images = objId.getString("url_img");
						String audioDuration = objId.getString("audio_duration");

						int action = objId.getInt("action");

						int bookTypeId = objId.getInt("book_type");
						int sizeAudio = objId.getInt("audio_size");

						boolean showInMyBook = objId.getInt("show_in_my_book") == 1;
                        boolean audioShowInMyBook = objId.getInt("audio_show_in_my_book") == 1;

						// id_author and id_category are comma-separated strings such as "3,12".
						// Authors become id-only Author objects and categories become plain
						// Integers.
						ArrayList<Author> authors = parseAuthorsIds(authorsIds);
						ArrayList<Integer> categories = parseIntValues(categoriesIds);
						Book book = new Book(idBook, title, authors, categories,
								price, priceAction,
								priceAudio, priceActionAudio,
								countPage, purchaseEnabled, audioPurchaseEnabled, images, audioDuration, 0, action,
								bookTypeId, sizeAudio, showInMyBook, audioShowInMyBook);

						// The SKUs are set after construction because they aren't constructor
						// parameters. Both keys are required, so a book missing either one is
						// dropped by the catch below.
						book.setBookSku(objId.getString("in_app_p_key"));
						book.setAudioSku(objId.getString("in_app_p_key_audio"));

						list.add(book);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same shape as parseBooks, applied to list_ban.added. The jump string and jump type are kept
	 * exactly as received.
	 */
	public static ArrayList<Slider> parseSliders(String data) {
		ArrayList<Slider> list = new ArrayList<Slider>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.length() > 0) {
				JSONArray addedArray = jsonObject.getJSONObject(
						SLIDERS_TAG).getJSONArray(ADDED_TAG);
				final int addedLength = addedArray.length();
				for (int i = 0; i < addedLength; i++) {
					try {
						JSONObject objId = addedArray.getJSONObject(i);
						int id = objId.getInt("id");
						String img = objId.getString(URL_IMG_TAG);
						String jump = objId.getString("jump");
						int sort = objId.getInt("sort");
						int jumpType = objId.getInt("jump_type");

						Slider slider = new Slider(id, img, jump, sort, jumpType);
						list.add(slider);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * Reads list_author.added. Unlike parseAuthorsIds, the Authors built here carry names.
	 */
	public static ArrayList<Author> parseAuthors(String data) {
		ArrayList<Author> list = new ArrayList<Author>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.length() > 0) {
				JSONArray addedArray = jsonObject.getJSONObject(
						AUTHORS_TAG).getJSONArray(ADDED_TAG);
				final int addedLength = addedArray.length();
				for (int i = 0; i < addedLength; i++) {
					try {
						JSONObject objId = addedArray.getJSONObject(i);
						int idAuthor = objId.getInt("id_author");
						String name = objId.getString("name_author");

						Author author = new Author(idAuthor, name);
						list.add(author);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<Category> parseCategories(String data) {
		ArrayList<Category> list = new ArrayList<Category>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.length() > 0) {
				JSONArray addedArray = jsonObject.getJSONObject(
						CATEGORIES_TAG).getJSONArray(ADDED_TAG);
				final int addedLength = addedArray.length();
				for (int i = 0; i < addedLength; i++) {
					try {
						JSONObject objId = addedArray.getJSONObject(i);
						int idCategory = objId.getInt("id_category");
						String name = objId.getString("name_category");
						int sort = objId.getInt("sort");

						// The JSON has no value for the fourth Category argument, so it is always
						// 0 here.
						Category category = new Category(idCategory, name, sort, 0);
						list.add(category);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<Publisher> parsePublisher(String data) {
		ArrayList<Publisher> list = new ArrayList<Publisher>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.length() > 0) {
				JSONArray addedArray = jsonObject.getJSONObject(
						PUBLISHERS_TAG).getJSONArray(ADDED_TAG);
				final int addedLength = addedArray.length();
				for (int i = 0; i < addedLength; i++) {
					try {
						JSONObject objId = addedArray.getJSONObject(i);
						int idPublisher = objId.getInt("id_publisher");
						String name = objId.getString("name_publisher");

						Publisher publisher = new Publisher(idPublisher, name);
						list.add(publisher);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * The books field is a comma-separated id string that parseBooksIds expands into id-only Book
	 * objects. If that string is malformed, a NumberFormatException leaves this method instead of
	 * the collection being skipped.
	 */
	public static ArrayList<Collection> parseCollections(String data) {
		ArrayList<Collection> list = new ArrayList<Collection>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.length() > 0) {
				JSONArray addedArray = jsonObject.getJSONObject(
						COLLECTIONS_TAG).getJSONArray(ADDED_TAG);
				final int addedLength = addedArray.length();
				for (int i = 0; i < addedLength; i++) {
					try {
						JSONObject objId = addedArray.getJSONObject(i);
						int id = objId.getInt("id");
						String title = objId.getString("name");
						String date = objId.getString("date");
						String booksId = objId.getString("books");
						String created = objId.getString("created");
						int positionInLibrary = objId.getInt("pos_in_library");

						ArrayList<Book> booksList = parseBooksIds(booksId);
						Collection collection = new Collection(id, title, date, created, booksList, positionInLibrary);
						list.add(collection);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ArrayList<BookSort> parseBooksSort(String data) {
		ArrayList<BookSort> list = new ArrayList<BookSort>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.length() > 0) {
				// Unlike the other list parsers, the array sits directly under sort at the top
				// level with no added wrapper. Each element pairs a book id with its sort value.
				JSONArray addedArray = jsonObject.getJSONArray(BOOKS_SORT_TAG);
				final int addedLength = addedArray.length();
				for (int i = 0; i < addedLength; i++) {
					try {
						JSONObject objId = addedArray.getJSONObject(i);
						int idBook = objId.getInt("id_book");
						int sortValue = objId.getInt("sort");

						BookSort bookSort = new BookSort(idBook, sortValue);
						list.add(bookSort);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the udid only when status equals success. Any other status, a missing field or bad
	 * JSON yields ERROR_RESULT.
	 */
	public static String parseResultInitDevice(String data) {
		String result = ERROR_RESULT;
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString(STATUS_TAG);
			if (status.equals(SUCCESS_STATUS_RESULT)) {
				result = jsonObject.getString(UDID_TAG);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns id_book as a String when status is success, and an empty string otherwise.
	 */
	public static String parseIDbyKey(String data) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString(STATUS_TAG);
			if (status.equals(SUCCESS_STATUS_RESULT)) {
				result = jsonObject.getString("id_book");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int parseServerUnixTime(String data) {
		int timestamp = ERROR_INT_RESULT;
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Reads the timestamp with no status check.
			timestamp = jsonObject.getInt(TIMESTAMP_TAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * On success the result holds the hash; otherwise it holds the errors text. If status or the
	 * needed field is missing, the no-argument JsonResult created first is returned unchanged.
	 */
	public static JsonResult parseResultRegisterNewUser(String data) {
		JsonResult result = new JsonResult();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString(STATUS_TAG);
			if (status.equals(SUCCESS_STATUS_RESULT)) {
				String hash = jsonObject.getString(HASH_TAG);
				result = new JsonResult(true, hash, "");
			} else {
				String errors = jsonObject.getString(ERRORS_TAG);
				result = new JsonResult(false, ERROR_RESULT, errors);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same as parseResultRegisterNewUser, except that a failed status carries no error text.
	 */
	public static JsonResult parseResultRegisterTempUser(String data) {
		JsonResult result = new JsonResult();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString(STATUS_TAG);
			if (status.equals(SUCCESS_STATUS_RESULT)) {
				String hash = jsonObject.getString(HASH_TAG);
				result = new JsonResult(true, hash, "");
			} else {
				result = new JsonResult(false, ERROR_RESULT, "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static JsonResult parseResultAuthorizationUser(String data) {
		JsonResult result = new JsonResult();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString(STATUS_TAG);
			if (status.equals(SUCCESS_STATUS_RESULT)) {
				String hash = jsonObject.getString(HASH_TAG);
				result = new JsonResult(true, hash, "");
			} else {
				// Reads error (singular) on failure, unlike the registration parser, which reads
				// errors.
				String errors = jsonObject.getString(ERROR_TAG);
				result = new JsonResult(false, ERROR_RESULT, errors);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reports only whether status equals success. Unparsable input returns the no-argument
	 * JsonResult.
	 */
	public static JsonResult parseRestorePass(String data) {
		JsonResult result = new JsonResult();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String status = jsonObject.getString(STATUS_TAG);
			if (status.equals(SUCCESS_STATUS_RESULT)) {
				result = new JsonResult(true);
			} else {
				result = new JsonResult(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Splits the string on commas by scanning it one character at a time: characters collect in
	 * builder, and the collected piece is parsed at each comma and at the last character. For
	 * "12,7", '1' and '2' build "12", the comma parses 12, then '7' at the last index parses 7,
	 * giving [12, 7]. A trailing comma adds nothing, so "1,2," gives [1, 2], and an empty string
	 * gives an empty list. A space, or an empty piece as in "1,,2", makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static ArrayList<Book> parseBooksIds(String idsInfo) {
		ArrayList<Book> list = new ArrayList<Book>();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < idsInfo.length(); i++) {
			char character = idsInfo.charAt(i);
			if (character != COMMA_SYMBOL) {
				builder.append(character);
			}
			// The end-of-string check flushes the final piece, which has no comma after it.
			if (character == COMMA_SYMBOL || i == idsInfo.length() - 1) {
				int id = Integer.parseInt(builder.toString());
				Book book = new Book(id);
				list.add(book);
				// The builder is replaced so the next id starts empty.
				builder = new StringBuilder();
			}
		}
		return list;
	}

	/**
	 * Uses the same scan as parseBooksIds and returns the raw integers.
	 */
	public static ArrayList<Integer> parseIntValues(String idsInfo) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < idsInfo.length(); i++) {
			char character = idsInfo.charAt(i);
			if (character != COMMA_SYMBOL) {
				builder.append(character);
			}
			if (character == COMMA_SYMBOL || i == idsInfo.length() - 1) {
				int id = Integer.parseInt(builder.toString());
				list.add(id);
				builder = new StringBuilder();
			}
		}
		return list;
	}

	/**
	 * Uses the same scan and wraps each id in an id-only Author.
	 */
	public static ArrayList<Author> parseAuthorsIds(String idsInfo) {
		ArrayList<Author> list = new ArrayList<Author>();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < idsInfo.length(); i++) {
			char character = idsInfo.charAt(i);
			if (character != COMMA_SYMBOL) {
				builder.append(character);
			}
			if (character == COMMA_SYMBOL || i == idsInfo.length() - 1) {
				int id = Integer.parseInt(builder.toString());
				Author author = new Author(id);
				list.add(author);
				builder = new StringBuilder();
			}
		}
		return list;
	}

	/**
	 * The description sits inside a data object, and any failure returns an empty string.
	 */
	public static String parseBookDescription(String data) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONObject dataJsonObject = jsonObject.getJSONObject(DATA_TAG);
			result = dataJsonObject.getString(DESCRIPTION_BOOK_TAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Items come from a top-level added array. There is no per-item try, so the first malformed
	 * element ends the loop and the list keeps only the elements before it.
	 */
	public static ArrayList<RecommendedApplication> parseRecommendedApplications(
			String dataInfo, boolean smallImage) {
		ArrayList<RecommendedApplication> list = new ArrayList<RecommendedApplication>();
		try {
			JSONObject jsonObject = new JSONObject(dataInfo);
			JSONArray jsonArray = jsonObject.getJSONArray(ADDED_TAG);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject iJsonObject = jsonArray.getJSONObject(i);
				// smallImage true reads url_img, and false reads url_large_img.
				String img = iJsonObject
						.getString(smallImage ? URL_IMG_TAG : URL_LARGE_IMG_TAG);
				String link = iJsonObject.getString(URL_LINK_TAG);
				RecommendedApplication application = new RecommendedApplication(img, link);
				list.add(application);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Success here means status equals the string "0", not "success". Any other value or bad JSON
	 * gives false.
	 */
	public static boolean parseCheckPurchasedBookIsSuccess(String dataInfo) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(dataInfo);
			result = jsonObject.getString(STATUS_TAG).equals("0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the first message in the login array. If anything fails to parse, the raw response
	 * text is returned instead.
	 */
	public static String errorReg(String dataInfo) {
		try {
			JSONObject jsonObject = new JSONObject(dataInfo);
			return jsonObject.getJSONArray(LOGIN_TAG).getString(0);
		} catch (JSONException e) {
			e.printStackTrace();
			return dataInfo;
		}
	}

	/**
	 * True only when status equals BoughtForFree.
	 */
	public static boolean parseAddedFreeBookIsSuccess(String dataInfo) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(dataInfo);
			result = jsonObject.getString(STATUS_TAG).equals(BOUGHT_FOR_FREE_TAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads key without a status check, and returns an empty string on failure.
	 */
	public static String parseBookSku(String dataInfo) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(dataInfo);
			result = jsonObject.getString(KEY_TAG);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads id_book and book_type pairs from the top-level books array. As in
	 * parseRecommendedApplications, a bad element ends the loop and the earlier entries are kept.
	 */
	public static ArrayList<RestoreBook> parseMyBooksId(String dataInfo) {
		ArrayList<RestoreBook> list = new ArrayList<RestoreBook>();
		try {
			JSONObject jsonObject = new JSONObject(dataInfo);
			JSONArray jsonArray = jsonObject.getJSONArray(BOOKS_TAG);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				int id = jsonArray.getJSONObject(i).getInt("id_book");
				int type = jsonArray.getJSONObject(i).getInt("book_type");

				list.add(new RestoreBook(id, type));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
