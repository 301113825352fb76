/*
 * Reads a chunked height file through HGT's reading constructor, can print its lowest and highest
 * points, and, when a second path is given, builds a resized, shifted and raised copy that HGT's
 * writing constructor saves. Sizes on the command line are in chunks and are multiplied by
 * HGT.CHUNK_SIZEV before reaching HGT, while offsets are already in vertices. Flags and paths may
 * come in any order: the first non-flag argument is the input and a later one the output. A
 * malformed or unknown flag stops parsing and shows the help text instead of doing any work.
 */
import java.io.File;

public class Main {

	public static void main(String[] args) {
		/* 	Steps of execution:
		 * 	 1.) Read in command line
		 * 	 	-If invalid command line, display info and quit
		 * 	 2.) Prepare to read in and read in old HGT
		 * 	 3.) Prepare new HGT to write
		 * 	 4.) Write to new HGT
		 * 
		 */
		
		//step 1, part A
		String filePath1 = "";
		
		String filePath2 = "";
		
		int oldWidth = 0;
		
		int oldDepth = 0;
		
		boolean resizeWidthSet = false;
		// Only read when resizeWidthSet is true; otherwise the old file's width in chunks is kept,
		// so this starting value never reaches the output.
		int resizeWidth = 1;
		
		boolean resizeDepthSet = false;
		int resizeDepth = 1;
		
		boolean repositionXSet = false;
		int repositionX = 0;
		
		boolean repositionZSet = false;
		int repositionZ = 0;
		
		boolean changeHeightSet = false;
		int changeHeight = 0;
		
		boolean defaultHeightSet = false;
		int defaultHeight = 0;
		
		boolean displayInformation = false;
		
		boolean displayHelp = false;
		
		//step 1, part B
		for(int i = 0; i < args.length; i++)
		{
			// IsFlag takes substring(0, 1), so an empty argument throws
			// StringIndexOutOfBoundsException here rather than falling to the path branch.
			if( IsFlag(args[i]) )
			{
				if( GetFlagChar(args[i]).equals("W") )
				{
					// The && chain short-circuits, so parseInt only runs on text IsInteger
					// accepted. For "/W=4" the value text is "4". Digits beyond int range still
					// pass IsInteger and make parseInt throw NumberFormatException.
					if( IsAssignmentFlag(args[i]) && IsInteger( GetAssignmentFlagValue(args[i]) ) && Integer.parseInt( GetAssignmentFlagValue(args[i]) ) > 0 )
					{
						oldWidth = Integer.parseInt( GetAssignmentFlagValue(args[i]) );
					}
					else // they passed something where a positive integer should be
					{
						// Leaving the loop means no later argument is examined once one is
						// rejected.
						displayHelp = true;
						
						break;
					}
				}
				else if( GetFlagChar(args[i]).equals("D") )
				{
					if( IsAssignmentFlag(args[i]) && IsInteger( GetAssignmentFlagValue(args[i]) ) && Integer.parseInt( GetAssignmentFlagValue(args[i]) ) > 0 )
					{
						oldDepth = Integer.parseInt( GetAssignmentFlagValue(args[i]) );
					}
					else // they passed something where a positive integer should be
					{
						displayHelp = true;
						
						break;
					}
				}
				else if( GetFlagChar(args[i]).equals("w") )
				{
					if( IsAssignmentFlag(args[i]) && IsInteger( GetAssignmentFlagValue(args[i]) ) && Integer.parseInt( GetAssignmentFlagValue(args[i]) ) > 0 )
					{
						resizeWidth = Integer.parseInt( GetAssignmentFlagValue(args[i]) );
						
						resizeWidthSet = true;
					}
					else // they passed something where a positive integer should be
					{
						displayHelp = true;
						
						break;
					}
				}
				else if( GetFlagChar(args[i]).equals("d") )
				{
					if( IsAssignmentFlag(args[i]) && IsInteger( GetAssignmentFlagValue(args[i]) ) && Integer.parseInt( GetAssignmentFlagValue(args[i]) ) > 0 )
					{
						resizeDepth = Integer.parseInt( GetAssignmentFlagValue(args[i]) );
						
						resizeDepthSet = true;
					}
					else // they passed something where a positive integer should be
					{
						displayHelp = true;
						
						break;
					}
				}
				else if( GetFlagChar(args[i]).equals("x") )
				{
					// Unlike the size flags there is no sign check, so negative offsets are
					// accepted and shift the old data left or back.
					if( IsAssignmentFlag(args[i]) && IsInteger( GetAssignmentFlagValue(args[i]) ) )
					{
						repositionX = Integer.parseInt( GetAssignmentFlagValue(args[i]) );
						
						repositionXSet = true;
					}
					else
					{
						displayHelp = true;
						
						break;
					}
				}
				else if( GetFlagChar(args[i]).equals("z") )
				{
					if( IsAssignmentFlag(args[i]) && IsInteger( GetAssignmentFlagValue(args[i]) ) )
					{
						repositionZ = Integer.parseInt( GetAssignmentFlagValue(args[i]) );
						
						repositionZSet = true;
					}
					else
					{
						displayHelp = true;
						
						break;
					}
				}
				else if( GetFlagChar(args[i]).equals("h") )
				{
					if( IsAssignmentFlag(args[i]) && IsInteger( GetAssignmentFlagValue(args[i]) ) )
					{
						changeHeight = Integer.parseInt( GetAssignmentFlagValue(args[i]) );
						
						changeHeightSet = true;
					}
					else
					{
						displayHelp = true;
						
						break;
					}
				}
				else if( GetFlagChar(args[i]).equals("u") )
				{
					// Zero is allowed here, unlike the size flags, which need a value of at least
					// 1.
					if( IsAssignmentFlag(args[i]) && IsInteger( GetAssignmentFlagValue(args[i]) ) && Integer.parseInt( GetAssignmentFlagValue(args[i]) ) >= 0 )
					{
						defaultHeight = Integer.parseInt( GetAssignmentFlagValue(args[i]) );
						
						defaultHeightSet = true;
					}
					else
					{
						displayHelp = true;
						
						break;
					}
				}
				else if( GetFlagChar(args[i]).equals("i") )
				{
					// Only the second character is tested, so anything after "/i" is ignored.
					displayInformation = true;
				}
				else // flag given does not exist
				{
					displayHelp = true;
					
					break;
				}
			}
			else // its not a flag
			{
				// Each further non-flag argument overwrites filePath2, so with three paths the
				// last one becomes the output.
				if( filePath1.equals("") )
				{
					filePath1 = args[i];
				}
				else
				{
					filePath2 = args[i];
				}
			}
		}
		
		// oldWidth and oldDepth stay 0 unless /W and /D were parsed, which makes both required;
		// isFile also rejects a missing path or a directory.
		if(filePath1.equals("") || oldWidth == 0 || oldDepth == 0 || !( new File(filePath1) ).isFile() )
		{
			displayHelp = true;
		}
		
		if(displayHelp) // display info
		{
			DisplayHelpText();
		}
		else // proceed
		{
			System.out.println("Reading " + filePath1 + "...");
			
			// Chunk counts become vertex dimensions, e.g. /W=2 /D=3 gives 256 by 384 vertices.
			HGT oldHGT = new HGT( new File(filePath1), oldWidth*HGT.CHUNK_SIZEV, oldDepth*HGT.CHUNK_SIZEV );
			
			System.out.println("Finished reading.");
			
			// Working on a copy keeps the transform below from touching oldHGT's own array.
			int[][] oldArray2D = oldHGT.GetArrayCopy();
			
			if(displayInformation)
			{
				int lowesth = 0;
				
				int lowestx = 0;
				
				int lowestz = 0;
				
				int highesth = 0;
				
				int highestx = 0;
				
				int highestz = 0;
				
				// The first vertex seeds both extremes, so any height compares correctly; strict
				// comparisons keep the first match in row-by-row order on ties.
				boolean set = false;
				
				for(int z = 0; z < oldArray2D.length; z++)
				{
					for(int x = 0; x < oldArray2D[z].length; x++)
					{
						if( !set )
						{
							set = true;
							
							lowesth = oldArray2D[z][x];
							
							lowestx = x;
							
							lowestz = z;
							
							highesth = oldArray2D[z][x];
							
							highestx = x;
							
							highestz = z;
						}
						
						if( lowesth > oldArray2D[z][x] )
						{
							lowesth = oldArray2D[z][x];
							
							lowestx = x;
							
							lowestz = z;
						}
						
						if( highesth < oldArray2D[z][x] )
						{
							highesth =oldArray2D[z][x];
							
							highestx = x;
							
							highestz = z;
						}
					}
				}
				
				System.out.println("Lowest point is " + lowesth + " at (" + lowestx + ", " + lowestz + ").");
				
				System.out.println("Highest point is " + highesth + " at (" + highestx + ", " + highestz + ").");
			}
			
			// a new file is only written when a second path was given
			if( !( filePath2.equals("") ) )
			{
				// This step does the actual altering and transforming of the array.
				int widthC = (  (resizeWidthSet)  ?  resizeWidth  :  oldHGT.GetWidthC()  );
				
				int depthC = (  (resizeDepthSet)  ?  resizeDepth  :  oldHGT.GetDepthC()  );
				
				// These are exact multiples of HGT.CHUNK_SIZEV, so the writing constructor's
				// dimension check always passes.
				int widthV = widthC*HGT.CHUNK_SIZEV;
				
				int depthV = depthC*HGT.CHUNK_SIZEV;
				
				int offsetX = (  (repositionXSet)  ?  repositionX  :  0  );
				
				int offsetZ = (  (repositionZSet)  ?  repositionZ  :  0  );
				
				int deltaHeight = (  (changeHeightSet)  ?  changeHeight  :  0  );
				
				int def = (  (defaultHeightSet)  ?  defaultHeight  :  0  );
				
				// Java fills this with zeros, but the loop below assigns every cell anyway.
				int[][] newArray2D = new int[depthV][widthV];
				
				for(int z = 0; z < newArray2D.length; z++)
				{
					for(int x = 0; x < newArray2D[z].length; x++)
					{
						// New cell (x, z) takes old cell (x - offsetX, z - offsetZ). With offsetX
						// = 64, new x = 64 reads old x = 0 and new x from 0 to 63 receive def. The
						// row length is checked for the shifted row before indexing it.
						if(z - offsetZ >= 0 && z - offsetZ < oldArray2D.length && x - offsetX >= 0 && x - offsetX < oldArray2D[z - offsetZ].length)
						{
							// Only copied heights are shifted by deltaHeight; filled cells keep
							// def. Results outside 0 to HGT.MAX_HEIGHT - 1 are clamped when the
							// writing constructor encodes them.
							newArray2D[z][x] = oldArray2D[z - offsetZ][x - offsetX] + deltaHeight;
						}
						else
						{
							newArray2D[z][x] = def;
						}
					}
				}
				
				System.out.println("Writing " + filePath2 + "...");

				// The constructor itself copies the array and writes the file, so the returned
				// object is not kept.
				new HGT( filePath2, newArray2D, widthV, depthV );
				
				System.out.println("Finished writing.");
			}
		}
	}
	
	public static boolean IsFlag(String arg)
	{
		return arg.substring(0, 1).equals("/");
	}
	
	public static String GetFlagChar(String arg)
	{
		// A lone "/" is only one character, so substring(1, 2) throws
		// StringIndexOutOfBoundsException for it.
		if( IsFlag(arg) )
		{
			return arg.substring(1, 2);
		}
		else
		{
			return "";
		}
	}
	
	public static boolean IsAssignmentFlag(String arg)
	{
		if( IsFlag(arg) )
		{
			// The argument needs at least three characters; a bare "/W" makes substring(2, 3)
			// throw StringIndexOutOfBoundsException. Because "/i" is handled before this is called
			// for it, it is unaffected.
			return arg.substring(2, 3).equals("=");
		}
		else
		{
			return false;
		}
	}
	
	public static String GetAssignmentFlagValue(String arg)
	{
		if( IsAssignmentFlag(arg) )
		{
			// Returns everything after the "=", e.g. "/x=-64" yields "-64", and "/x=" yields an
			// empty string that IsInteger rejects.
			return arg.substring(3, arg.length() );
		} 
		else
		{
			return "";
		}
	}
	
	/**
	 * Accepts an optional leading minus followed by at least one ASCII digit; a plus sign, spaces
	 * or an empty string fail. Magnitude is not checked, so "99999999999" passes.
	 */
	public static boolean IsInteger(String text)
	{
		if( text == null )
		{
			return false;
		}
		
		int length = text.length();
		
		if( length == 0 )
		{
			return false;
		}
		
		int i = 0;
		
		if( text.charAt(0) == '-' )
		{
			if( length == 1 )
			{
				return false;
			}
			
			i = 1;
		}
		
		for( ; i < length; i++ )
		{
			char c = text.charAt(i);
			
			if( c < '0' || '9' < c )
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns array2D[y][x], or def when y or x falls outside the array, using the same bounds
	 * test as the transform loop in main.
	 */
	public static int GetArray2DValOrDef(int[][] array2D, int x, int y, int def)
	{
		if( y >= 0 && y < array2D.length && x >= 0 && x < array2D[y].length )
		{
			return array2D[y][x];
		}
		else
		{
			return def;
		}
	}
	
	public static void DisplayHelpText()
	{
		// The "1 chunk = 128 vertices" line below is fixed text and does not follow a change to
		// HGT.CHUNK_SIZEV.
		System.out.println("------ TransformHGT v1.2, created by ExampleAuthor. ------");
		System.out.println("Resizes an HGT file and repositions HGT height data within that file.");
		System.out.println("");
		System.out.println("transformHGT [drive:][path]<FileName1.hgt> [drive:][path][FileName2.hgt]\n   /W=<oldwidth> /D=<olddepth> [/w=<newwidth>] [/d=<newdepth>]\n  [/x=<newx>] [/z=<newz>] [/h=heightchange] [/u=<defhight>] [/i]");
		System.out.println("");
		System.out.println("  [drive:][path]FileName1.hgt Specifies the location and name of the HGT file\n                              you want to alter. REQUIRED");
		System.out.println("  [drive:][path]FileName2.hgt Specifies the location and name of the HGT file\n                              you want to put the altered height data into. If\n                              the file doesn't exist, it will be created.");
		System.out.println("  /W=oldwidth                 Specifies the width of the original HGT file in\n                              chunks. Must be positive. REQUIRED");
		System.out.println("  /D=olddepth                 Specifies the height of the original HGT file in\n                              chunks. Must be positive. REQUIRED");
		System.out.println("  /w=newwidth                 Sets the width of the new HGT in chunks. Must be\n                              positive.");
		System.out.println("  /d=newdepth                 Sets the height of the new HGT in chunks. Must\n                              be positive.");
		System.out.println("  /x=newx                     Sets the X coordinate of the old HGT's height\n                              data within the new HGT in vertices.");
		System.out.println("  /z=newy                     Sets the Z coordinate of the old HGT's height\n                              data within the new HGT in vertices.");
		System.out.println("  /h=heightchange             Sets how much to raise/lower the height of all\n                              vertices within the HGT in tenths of meters.");
		System.out.println("  /u=defheight                Sets the default height for all vertices with\n                              undefined heights.");
		System.out.println("  /i                          Displays information about the original HGT.");
		System.out.println("");
		System.out.println("1 chunk = 128 vertices, 1 vertex = 10 meters, 10 height = 1 meter.");
		System.out.println("");
		System.out.println("For example, lets say you want to take smallhgt.HGT, which is made up of 2X2\nchunks, and resize it to 3X3 chunks. You could do so like this:");
		System.out.println("");
		System.out.println("  transformHGT smallhgt.HGT bighgt.HGT /W=2 /D=2 /w=3 /d=3");
		System.out.println("");
		System.out.println("Now you just have to change the TRN file accordingly. However, everything\nwill be in the lower left corner of the map. What if you want it centered?");
		System.out.println("");
		System.out.println("  transformHGT smallhgt.HGT bighgt.HGT /W=2 /D=2 /w=3 /d=3 /x=64 /z=64");
		System.out.println("");
		System.out.println("Here, we're shifting the map right 64 vertices and forward 64 vertices. Keep in\nmind that the map will always be resized BEFORE being repositioned.");
	}
}
