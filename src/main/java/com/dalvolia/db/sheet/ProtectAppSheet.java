/*
 * Declares the "protectapp" table, holding per-package rows of a permission id and that
 * permission's status, both stored as short, under an id column flagged true, true. Two static
 * fields are shared across the program: an isInitFinished flag and a package-private Vector of
 * package names; neither is written here.
 */
package com.dalvolia.db.sheet;

import android.database.sqlite.SQLiteDatabase;

import com.dalvolia.db.Sheet;
import com.dalvolia.db.Column;

import java.util.Vector;

public class ProtectAppSheet
  extends Sheet
{
  
  /**
   * Starts true and is public and mutable, so any class can change it.
   */
  public static boolean isInitFinished = true;
  /**
   * Final only as a reference; the Vector's contents can still change from anywhere in the
   * package.
   */
  final static Vector protectedPackages = new Vector();
  /**
   * Public and non-final, so the stored value can be replaced at run time by any class.
   */
  public static String self = "308201923081fca003020102020450f11836300d06092a864886f70d0101050500300d310b30090603550403130273683020170d3133303131323038303035345a180f32313134313231393038303035345a300d310b300906035504031302736830819f300d06092a864886f70d010101050003818d0030818902818100b19f378feeab950da28cbda71f10a4b4feb609629a89fdd0a758e930a3fdf7593da6fe65412a345cb70876f5c2ca30ff5fa8c5966c782817e7ad7db86573aa1aa5251d851277d37f976fbb0c8101d57150dcdd1a76619534e549a6beee6874c92a3cc2b66c36f4c687eeb5bee478ed0f30d5695476ee06bb009e7d9ca8ae9cbf0203010001300d06092a864886f70d0101050500038181004cec737b0053c4ad19a9d59a47425edd4375cab4f370ec433ac66af81bce9d8ea36cd172da8c3c74307a19e6b4a063c6d538cf1161a0ae2ae8a094c94b88bc253201c42d1d74bc86d82cd4f3b7c7466cfd62816b13e10b63f3526086b7d85491d4cf1fd5020e90ef612d1f4fb95b31075d30fcb6d88e0c67f29e47f7d3ca0caa";
  public static String signname = "3082032d30820215a0030201020204148a3071300d06092a864886f70d01010b05003046310b300906035504061302636e310b3009060355040713027368310c300a060355040a1303646576310d300b060355040b1304626f7373310d300b06035504031304636376743020170d3132313032353134353735335a180f32313232303530323134353735335a3046310b300906035504061302636e310b3009060355040713027368310c300a060355040a1303646576310d300b060355040b1304626f7373310d300b060355040313046363767430820122300d06092a864886f70d01010105000382010f003082010a0282010100be32d04942d2149b18f5dcb99e906d24b521303449d4c7b5c5044f0c6265ea2a404c9b0242818a28792d1cea74b80155ceb6da10d1e3009093b60f426850bf35850f4f71637e873cd691bcb4e50665e2c8c66871010de4e300fbff2a7c8ca0adcd95f1afb685332ebaa55aa4738f8ded63aa8f7a27d6a2e7180e21f7b22af09fa0abf4b57bdd7b73686b2d5fef41d47bff7d408001ab852fbb3ffa25a2a045be23013334d9ce29f51a0c3fb999eb1dfe7c98bf21c49791a9653bae6db42523abd07767eac3ddb82c9dfee9dc46feaa896a41317a32ea9862e0719167def9e6169af518fcf66c966bd517ac748b5eeffeda60fb532f504c7ab3c8cd30333137a70203010001a321301f301d0603551d0e04160414bb0c96bb68b0054128e29a60282ef8e1d0d28693300d06092a864886f70d01010b05000382010100605da391866e51c68e28a7df107f4b6d72d1b947ed16c36f0506f45a5702374e6c0eaff49bbf741d0663e68b246901758a59688233f16f66fa8a8c4faba0c66bb2f3ad6b59dbb6e57fe08e4a78d0437eafb7c2f7a585b47f0493cfdaf7fe37b74b220853fc5e3c7bbcbc71b71cdcc31cf5121c360f122e54faa88d31e4139d8caf82d2dd4286655aa20574c7a290dd2bf7410c8cf619be100629e4e7031cbd6f3a7a082c9528ccf0ac7127a81afda6cd0c8278086ac733baf4de99ae2a354a82ff5cd9b17ab555aa4b4af46980db83f7117424206b9826cbbd5227b11dc134f197474bf8366dccda04507a6a4f11e6f89a21051414ef864cb6b1cbf02bbd9548";
  /**
   * Reads that use this list do not return the id column, even though id is the key named in
   * primaryKeyColNames.
   */
  public static final String[] allColName = { "pkg", "permissionid", "permissionstatus" };
  
  public static final String idColName = "id";
  public static final String name = "protectapp";
  public static final String packageNameColName = "pkg";
  public static final String permissionstatusColName = "permissionstatus";
  public static final String permissionidColName = "permissionid";
  public static final String[] primaryKeyColNames = { "id" };
  
  public ProtectAppSheet()
  {
    super("protectapp");
    // The pkg and permissionid columns pass both flags as false, like the word columns of the
    // history tables, while permissionstatus uses the two-argument form.
    addColumns(new Column[] { new Column(this, "id", "integer", true, true), new Column(this, "pkg", "text", false, false), new Column(this, "permissionid", "short", false, false), new Column(this, "permissionstatus", "short") });
  }
  
  @Override
  public final void create(SQLiteDatabase db)
  {
    super.create(db);
  }
}
