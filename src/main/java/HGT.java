import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/*
* ------------------------------------- Class HGT ----------------------------------------
*
* Reads in an HGT file from disk and stores it in memory as a 2D array. Also allows for
* writing the 2D array to disk as an HGT file.
*
* ----------------------------------------------------------------------------------------
* --------------------------------- Global variables -------------------------------------
* ----------------------------------------------------------------------------------------
*
* INT CHUNK_SIZEV    Specifies the width and height of a chunk in vertices.
*
* INT MIN_HEIGHT     Specifies the minimum allowed height in height data.
*
* INT MAX_HEIGHT     Specifies the maximum allowed height in height data.
*
* ----------------------------------------------------------------------------------------
* --------------------------------- Private members --------------------------------------
* ----------------------------------------------------------------------------------------
*
* FILE m_fileHGT     The file pointer to the HGT file.
*
* INT[][] m_array2D  The height data from m_fileHGT in a 2D array. Row is z, column is x.
*
* INT m_widthV       The width of the file in vertices.
*
* INT m_depthV       The height of the file in vertices.
*
* INT m_areaV        The area of the file in vertices.
*
* INT m_widthC       The width of the file in chunks.
*
* INT m_depthC       The depth of the file in chunks.
*
* INT[] m_raster     The byte stream used for reading in and writing out. Should not be used for
*                    any other purpose. Just used for convienience.
*
* INT m_rasterLength The length of m_raster.
*
* ----------------------------------------------------------------------------------------
*
*/
public class HGT
{
	public static int CHUNK_SIZEV = 128;
	
	public static int MIN_HEIGHT = 0;
	
	public static int MAX_HEIGHT = 4096;
	
	private File m_fileHGT;
	
	private int[][] m_array2D;
	
	private int m_widthV;
	
	private int m_depthV;
	
	private int m_areaV;
	
	private int m_widthC;
	
	private int m_depthC;
	
	private int[] m_raster;
	
	private int m_rasterLength;

	/*
	* Writes intArray2D out to a new HGT file called save. overwrites save if it already exists.
	* Dimensions must be perfect multiples of HGT.CHUNK_SIZEV and must be of the size width and depth.
	*
	*/
	public HGT( String save, int[][] intArray2D, int width, int depth )
	{
		m_fileHGT = new File(save);
		
		m_array2D = _CopyArray2D(intArray2D);
		
		m_widthV = width;
		
		m_depthV = depth;
		
		// Each dimension must be an exact multiple of CHUNK_SIZEV, because the file is written
		// chunk by chunk; for example 384 passes (3 chunks) and 300 fails.
		if( m_widthV/CHUNK_SIZEV*CHUNK_SIZEV != m_widthV || m_depthV/CHUNK_SIZEV*CHUNK_SIZEV != m_depthV )
		{
			System.out.println("!!Exception: Dimensions must be integer multiples of HGT.CHUNK_SIZEV!!");
			System.exit(1);
		}
		
		boolean arrayDimsIncorrect = false;
		
		// The array must have exactly depth rows, and every row must have exactly width entries.
		if( m_array2D.length == m_depthV )
		{
			for(int i = 0; i < m_array2D.length; i++)
			{
				if(m_array2D[i].length != m_widthV)
				{
					arrayDimsIncorrect = true;
					System.out.println("Its the width!");
					break;
				}
			}
		}
		else
		{
			arrayDimsIncorrect = true;
		}
		
		if(arrayDimsIncorrect)
		{
			System.out.println("!!Exception: Array dimensions are not as specified!!");
			System.exit(1);
		}
		
		m_areaV = m_widthV*m_depthV;
		
		m_widthC = m_widthV/CHUNK_SIZEV;
		
		m_depthC = m_depthV/CHUNK_SIZEV;
		
		// Each vertex takes two bytes, so a 256x256 map gives a raster of 131072 entries.
		m_rasterLength = 2*m_areaV;
		
		m_raster = new int[m_rasterLength];
		
		// The file is ordered chunk by chunk, and row by row inside each chunk. Raster index j
		// maps to vertex k = j/2, which lies in chunk k/(128*128); chunks run along x first.
		for(int j = 0; j < m_rasterLength; j++)
		{
			int k = j/2;
			
			int chunkI = k/(CHUNK_SIZEV*CHUNK_SIZEV);
			
			int chunkX = chunkI%m_widthC;
			
			int chunkZ = chunkI/m_widthC;

			int relativeVertX = k%CHUNK_SIZEV;
			
			// This is the row inside the chunk. For example, k = 200 gives relative x 72 and
			// relative z 1.
			int relativeVertZ = (k/CHUNK_SIZEV)%CHUNK_SIZEV;
			
			int unformattedVertX = CHUNK_SIZEV*chunkX + relativeVertX;
			
			int unformattedVertZ = CHUNK_SIZEV*chunkZ + relativeVertZ;
			
			// Even raster entries hold the low byte and odd entries the high byte, so each height
			// is stored low byte first.
			if(j%2 == 0) // this will be a low order byte
			{
				// Heights are clamped to 0..4095 before writing, so values outside that range are
				// written as the nearest bound.
				m_raster[j] = _GetFirstByteOfInt( _Clamp( GetHeight(unformattedVertX, unformattedVertZ), MIN_HEIGHT, MAX_HEIGHT - 1 ) );
			}
			else // high order byte
			{
				m_raster[j] = _GetSecondByteOfInt( _Clamp( GetHeight(unformattedVertX, unformattedVertZ), MIN_HEIGHT, MAX_HEIGHT - 1 ) );
			}
		}
		
		FileOutputStream fos = null;
		
		try
		{
			// If the file already exists, FileOutputStream truncates it, so an existing file is
			// overwritten.
			m_fileHGT.createNewFile();
			
			fos = new FileOutputStream(m_fileHGT);
			
			for(int l = 0; l < m_raster.length; l++)
			{
				// write() keeps only the low 8 bits, so the negative values produced by the byte
				// casts are still written correctly.
				fos.write(m_raster[l]);
			}
		} catch (IOException ioe)
		{
			System.out.println("!!IOException: an error occured while trying to write the file!!");
			throw new UncheckedIOException(ioe);
		} finally
		{
			try
			{
				if(fos != null)
				{
					fos.close();
				}
			} catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}
	
	/*
	* Reads in the HGT file readOnly, whose dimensions in vertices are width and depth.
	*
	*/
	public HGT( File readOnly, int width, int depth)
	{
		m_widthV = width;
		
		m_depthV = depth;
		
		m_areaV = m_widthV*m_depthV;
		
		m_widthC = m_widthV/CHUNK_SIZEV;
		
		m_depthC = m_depthV/CHUNK_SIZEV;
		
		m_fileHGT = readOnly;
		
		// The raster is sized from the file length, not from width and depth. A file shorter than
		// 2*width*depth bytes causes an out-of-bounds read in the decoding loop below.
		m_raster = new int[ (int)m_fileHGT.length() ];
		
		FileInputStream fis = null;
		
		try
		{
			fis = new FileInputStream(m_fileHGT);
			
			for(int i = 0; i < m_fileHGT.length(); i++)
			{
				// read() returns an unsigned value from 0 to 255, or -1 past the end of the
				// stream.
				m_raster[i] = fis.read();
			}
		}
		catch (IOException ioe)
		{
			System.out.println("!!Error: IOException!!");
			throw new UncheckedIOException(ioe);
		}
		finally
		{
			try
			{
				if(fis != null)
				{
					fis.close();
				}
			} catch (IOException ioe)
			{
				System.out.println("!!IOException: An error occured while trying to read the file!!");
				ioe.printStackTrace();
			}
		}
		
		m_array2D = new int[m_depthV][m_widthV];
		
		// This loop is the inverse of the writer: the row-major vertex i is found at its
		// chunk-ordered position in the file.
		for(int i = 0; i < m_areaV; i++)
		{
			int unformattedVertX = i%m_widthV;
			
			int unformattedVertZ = i/m_widthV;
			
			int relativeVertX = unformattedVertX%CHUNK_SIZEV;
			
			int relativeVertZ = unformattedVertZ%CHUNK_SIZEV;
			
			int relativeVertIndex = CHUNK_SIZEV*relativeVertZ + relativeVertX;
			
			int chunkX = unformattedVertX/CHUNK_SIZEV;
			
			int chunkZ = unformattedVertZ/CHUNK_SIZEV;
			
			int chunkIndex = m_widthC*chunkZ + chunkX;
			
			int formattedVertIndex = CHUNK_SIZEV*CHUNK_SIZEV*chunkIndex + relativeVertIndex;
			
			// Only the low 4 bits of the high byte are kept, so decoded heights fall in 0..4095,
			// matching MAX_HEIGHT.
			int highByte = m_raster[2*formattedVertIndex + 1]%16;
			
			int lowByte = m_raster[2*formattedVertIndex];
			
			int intFromBytes = _GetIntFromBytes(highByte, lowByte);
			
			_setHeight(i, intFromBytes);
		}
	}
	
	/**
	 * Each row is copied separately, so the copy may have ragged rows and shares no storage with
	 * the source array.
	 */
	private int[][] _CopyArray2D(int[][] array)
	{
		int[][] ret = new int[array.length][];
	
		for(int i = 0; i < array.length; i++)
		{
			ret[i] = new int[ array[i].length ];
			
			for(int j = 0; j < array[i].length; j++)
			{
				ret[i][j] = array[i][j];
			}
		}
		
		return ret;
	}
	
	public int GetWidthV()
	{
		return m_widthV;
	}
	
	public int GetDepthV()
	{
		return m_depthV;
	}
	
	public int GetWidthC()
	{
		return m_widthC;
	}
	
	public int GetDepthC()
	{
		return m_depthC;
	}
	
	public int GetHeight(int i)
	{
		// The flat index is row-major: i = z*width + x.
		return m_array2D[i/m_widthV][i%m_widthV];
	}
	
	public int GetHeight(int x, int z)
	{
		return m_array2D[z][x];
	}
	
	private void _setHeight(int i, int val)
	{
		int x = i%m_widthV;
		
		int y = i/m_widthV;
		
		m_array2D[y][x] = val;
	}
	
	public int[][] GetArrayCopy()
	{
		return _CopyArray2D(m_array2D);
	}
	
	private byte _GetFirstByteOfInt(int i)
	{
		return (byte)i;
	}
	
	/**
	 * This takes bits 8 to 15; the byte cast makes values of 128 or more negative.
	 */
	private byte _GetSecondByteOfInt(int i)
	{
		return (byte)(i >> 8);
	}
	
	private int _GetIntFromBytes(int largest, int smallest)
	{
		return (largest << 8) | smallest;
	}
	
	private int _Clamp(int num, int lower, int upper)
	{
		return Math.max(lower, Math.min(num, upper));
	}
}
