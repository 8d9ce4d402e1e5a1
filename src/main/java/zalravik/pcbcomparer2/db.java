/*
 * Holds one shared SQLite connection for the program and converts bitmaps to and from byte arrays
 * so images can live in BLOB columns. _process_globals must run first, because it creates the
 * unopened SQL object that the other methods use. _opendatabase closes any previous connection and
 * opens the given file. It then creates or extends the comps, pads, lib and layers tables through
 * dbutils and records schema version 1. _saveimage encodes an image as JPEG and writes it to a row
 * by id. _getimage reads that column back and decodes it through _bytestobitmap.
 */
package zalravik.pcbcomparer2;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ImageViewWrapper;
import anywheresoftware.b4j.objects.SQL;

import b4j.example.cssutils;
import b4j.example.dateutils;

public class db {
	public static db mostCurrent = new db();
	public static BA ba = new FxBA("zalravik.pcbcomparer2", "zalravik.pcbcomparer2.db", null);
	static {
		ba.loadHtSubs(db.class);
		// Only a shell-type BA gets the SHELL and CREATE events raised here; a normal run skips
		// both.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "zalravik.pcbcomparer2.db", ba);
		}
	}
	public static Common __c = null;
	public static String _db_file_path = "";
	/**
	 * Null until _process_globals assigns a new, unopened SQL object.
	 */
	public static SQL sqlDatabase = null;
	public static cssutils _cssutils = null;
	public static dateutils _dateutils = null;
	public static main _main = null;
	public static export_to_altium _export_to_altium = null;
	public static export_to_kicad _export_to_kicad = null;
	public static others _others = null;
	public static dbutils _dbutils = null;
	public static statemanager _statemanager = null;
	public static b4xpages _b4xpages = null;
	public static b4xcollections _b4xcollections = null;
	public static httputils2service _httputils2service = null;
	public static xuiviewsutils _xuiviewsutils = null;

	public static Class<?> getObject() {
		return db.class;
	}

public static B4XViewWrapper.B4XBitmapWrapper  _bytestobitmap(byte[] _bytes) throws Exception{
File.InputStreamWrapper _in = null;
ImageViewWrapper.ImageWrapper _i = null;
_in = new File.InputStreamWrapper();
// Decodes the whole array, from offset 0 to its length, from memory without touching the file
// system.
_in.InitializeFromBytesArray(_bytes,0,_bytes.length);
_i = new ImageViewWrapper.ImageWrapper();
_i.Initialize2(_in.getObject());
return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), _i.getObject());
}
public static String  _closedatabase() throws Exception{
// The guard makes closing a never-opened connection a no-op, so _opendatabase can always call this
// first.
if (db.sqlDatabase.IsInitialized()) { 
db.sqlDatabase.Close();
 };
return "";
}
public static byte[] _bitmaptobytes(B4XViewWrapper.B4XBitmapWrapper _bmp,int _quality) throws Exception{
File.OutputStreamWrapper _out = null;
_out = new File.OutputStreamWrapper();
// Starts from a zero-capacity in-memory buffer that grows as the encoder writes.
_out.InitializeToBytesArray(0);
// JPEG is fixed, so the quality argument always applies.
_bmp.WriteToStream(_out.getObject(),_quality,"JPEG");
_out.Close();
return _out.ToBytesArray();
}
public static boolean  _opendatabase(String _path) throws Exception{
Map _smap_newcols = null;
// Closing first lets a second call switch to another file without leaving the old connection open.
_closedatabase();
// An empty path returns False, leaving the connection closed and _db_file_path unchanged.
if ((_path).equals("") == false) { 
_db_file_path = _path;
if (db.sqlDatabase.IsInitialized()==Common.False) { 
// The empty directory means the path is used as given, and True creates the file if it does not
// exist.
db.sqlDatabase.InitializeSQLite("",_db_file_path,Common.True);};
if (db.sqlDatabase.IsInitialized()) { 
Common.LogImpl("410027026","DB ver.: "+BA.NumberToString(db._dbutils._getdbversion(db.sqlDatabase)),0);
 };
// Create or extend the tables with the expected columns
_smap_newcols = new Map();
_smap_newcols.Initialize();
_smap_newcols.Put("id",db._dbutils._db_integer);
_smap_newcols.Put("designator",db._dbutils._db_text);
_smap_newcols.Put("comment",db._dbutils._db_text);
_smap_newcols.Put("lib",db._dbutils._db_text);
_smap_newcols.Put("shape",db._dbutils._db_text);
db._dbutils._createtable(db.sqlDatabase,"comps",_smap_newcols,"id");
// Re-initializing gives an empty map, so columns from the previous table do not carry into the
// next one.
_smap_newcols.Initialize();
_smap_newcols.Put("id",db._dbutils._db_integer);
_smap_newcols.Put("designator",db._dbutils._db_text);
_smap_newcols.Put("comp_id",db._dbutils._db_integer);
_smap_newcols.Put("net",db._dbutils._db_text);
_smap_newcols.Put("x1",db._dbutils._db_real);
_smap_newcols.Put("y1",db._dbutils._db_real);
_smap_newcols.Put("visible1",db._dbutils._db_integer);
_smap_newcols.Put("x2",db._dbutils._db_real);
_smap_newcols.Put("y2",db._dbutils._db_real);
_smap_newcols.Put("visible2",db._dbutils._db_integer);
_smap_newcols.Put("export",db._dbutils._db_integer);
db._dbutils._createtable(db.sqlDatabase,"pads",_smap_newcols,"id");
_smap_newcols.Initialize();
_smap_newcols.Put("id",db._dbutils._db_integer);
_smap_newcols.Put("name",db._dbutils._db_text);
db._dbutils._createtable(db.sqlDatabase,"lib",_smap_newcols,"id");
_smap_newcols.Initialize();
_smap_newcols.Put("id",db._dbutils._db_integer);
_smap_newcols.Put("name",db._dbutils._db_text);
_smap_newcols.Put("img",db._dbutils._db_blob);
db._dbutils._createtable(db.sqlDatabase,"layers",_smap_newcols,"id");
// Stamps version 1 on every successful open, after all four tables are ensured.
db._dbutils._setdbversion(db.sqlDatabase,1);
return Common.True;
 };
return Common.False;
}
public static B4XViewWrapper.B4XBitmapWrapper  _getimage(SQL _sql_obj,String _tablename,String _fieldname,long _rec_id) throws Exception{
SQL.ResultSetWrapper _rs = null;
B4XViewWrapper.B4XBitmapWrapper _img_holder = null;
// A non-positive id or a blank table or field name skips all queries and yields an uninitialized
// bitmap wrapper.
if (_rec_id>0 && (_tablename.trim()).equals("") == false && (_fieldname.trim()).equals("") == false) { 
_img_holder = AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), Common.Null);
// A null result means no row has this id; IFNULL keeps a row whose image is null from looking like
// a missing row.
if (_sql_obj.ExecQuerySingleResult2("SELECT IFNULL("+_fieldname+", 0) FROM "+_tablename+" WHERE id = ?",Common.ArrayToList(new String[]{BA.NumberToString(_rec_id)})) == null) { 
return _img_holder;
 };
// LENGTH is 0 for a null or empty BLOB, so only rows with stored bytes reach the decoder; the text
// result is parsed as a double, then truncated to long.
if ((long)(Double.parseDouble(_sql_obj.ExecQuerySingleResult2("SELECT IFNULL(LENGTH("+_fieldname+"), 0) FROM "+_tablename+" WHERE id = ?",Common.ArrayToList(new String[]{BA.NumberToString(_rec_id)}))))>0) { 
_rs = _sql_obj.ExecQuery2("SELECT "+_fieldname+" FROM "+_tablename+" WHERE id = ? LIMIT 1",Common.ArrayToList(new String[]{BA.NumberToString(_rec_id)}));
if (_rs.NextRow()) { 
_img_holder = _bytestobitmap(_rs.GetBlob(_fieldname));
 };
_rs.Close();
 };
return _img_holder;
 };
return AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), Common.Null);
}
public static String  _process_globals() throws Exception{
_db_file_path = "";
sqlDatabase = new SQL();
return "";
}
public static boolean  _saveimage(ImageViewWrapper.ImageWrapper _img,SQL _sql_obj,String _tablename,String _fieldname,int _rec_id) throws Exception{
byte[] _img_bytes = null;
// Always re-encodes at quality 80, so a lossless source image is stored lossy.
_img_bytes = _bitmaptobytes(AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper.B4XBitmapWrapper(), _img.getObject()),80);
// Insert a new row when none has this id, otherwise update the existing one
if ((int)(Double.parseDouble(_sql_obj.ExecQuerySingleResult("SELECT count(*) FROM "+_tablename+" WHERE id = '"+BA.NumberToString(_rec_id)+"'")))==0) { 
// A new row gets only id and the image column; every other column keeps its default.
_sql_obj.ExecNonQuery2("INSERT INTO "+_tablename+" (id, "+_fieldname+") VALUES (?, ?)",Common.ArrayToList(new Object[]{_rec_id,_img_bytes}));
}else {
_sql_obj.ExecNonQuery2("UPDATE "+_tablename+" SET "+_fieldname+" = ? WHERE id = ?",Common.ArrayToList(new Object[]{_img_bytes,_rec_id}));
 };
// Returns True whenever it finishes; a failure surfaces as an exception instead of a False result.
return Common.True;
}
}
