/*
 * Round-trips height grids through the HGT writer and reader, checking the byte layout of the file
 * and how values outside the range are handled. Each test writes with the path-and-grid
 * constructor and reads back with the File constructor.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HGTTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void WrittenFileIsChunkOrderedLowByteFirstAndReadsBack() throws Exception
	{
		int chunks = 2;
		
		int size = chunks*HGT.CHUNK_SIZEV;
		
		int[][] heights = new int[size][size];
		
		for(int z = 0; z < size; z++)
		{
			for(int x = 0; x < size; x++)
			{
				// Values stay below 4096, so each height fits the 12 bits that survive reading,
				// and the round trip must be exact.
				heights[z][x] = (x*31 + z*17)%4096;
			}
		}
		
		File file = new File(folder.getRoot(), "map.hgt");
		
		new HGT( file.getPath(), heights, size, size );
		
		byte[] bytes = Files.readAllBytes( file.toPath() );
		
		assertEquals( 2*size*size, bytes.length );
		
		for(int z = 0; z < size; z++)
		{
			for(int x = 0; x < size; x++)
			{
				// Vertices are stored chunk by chunk, row-major over chunks and then row-major
				// inside a chunk. With chunks = 2, the point x = CHUNK_SIZEV, z = 0 lies in chunk
				// 1 and is vertex CHUNK_SIZEV*CHUNK_SIZEV.
				int chunk = (z/HGT.CHUNK_SIZEV)*chunks + x/HGT.CHUNK_SIZEV;
				
				int vertex = chunk*HGT.CHUNK_SIZEV*HGT.CHUNK_SIZEV + (z%HGT.CHUNK_SIZEV)*HGT.CHUNK_SIZEV + x%HGT.CHUNK_SIZEV;
				
				// Each vertex takes two bytes, low byte first.
				int stored = (bytes[2*vertex] & 0xFF) | (bytes[2*vertex + 1] & 0xFF) << 8;
				
				assertEquals( "(" + x + ", " + z + ")", heights[z][x], stored );
			}
		}
		
		assertArrayEquals( heights, new HGT( file, size, size ).GetArrayCopy() );
	}
	
	@Test
	public void HeightsAreClampedOnWritingAndHighNibbleDroppedOnReading() throws Exception
	{
		int size = HGT.CHUNK_SIZEV;
		
		int[][] heights = new int[size][size];
		
		heights[0][0] = -3;
		
		heights[0][1] = 5000;
		
		File file = new File(folder.getRoot(), "map.hgt");
		
		new HGT( file.getPath(), heights, size, size );
		
		int[][] clamped = new HGT( file, size, size ).GetArrayCopy();
		
		assertEquals( 0, clamped[0][0] );
		
		assertEquals( 4095, clamped[0][1] );
		
		byte[] bytes = new byte[2*size*size];
		
		// Low byte 0x21 and high byte 0xF3 form 0xF321; reading keeps only the low 12 bits, which
		// gives 0x321.
		bytes[0] = (byte)0x21;
		
		bytes[1] = (byte)0xF3;
		
		Files.write( file.toPath(), bytes );
		
		assertEquals( 0x321, new HGT( file, size, size ).GetArrayCopy()[0][0] );
	}
}
